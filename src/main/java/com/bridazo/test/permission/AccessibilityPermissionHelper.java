/*
 * Asks the user to turn on this app's accessibility service and runs a callback once it is on.
 * showDialog builds a PermissionAlertDialog and records a source label. The dialog's Enable action
 * calls openAccessibilitySettings, which opens the system accessibility screen, shows the bottom
 * tip and starts a poll on the main thread. The handler rechecks every 2 seconds, and a stop
 * message queued 60 seconds later ends the poll. On success it logs the source, hides the tip,
 * runs the callback and closes the dialog without firing its dismiss-time cancel.
 */
package com.bridazo.test.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.module.appprotect.AppLockProvider;

public final class AccessibilityPermissionHelper {

  public volatile static AccessibilityPermissionHelper instance;

  /**
   * Latest dialog from showDialog. A newer call replaces it, so a running poll closes whichever
   * dialog was shown last.
   */
  PermissionAlertDialog dialog;
  /**
   * Label sent with analytics events. It is emptied after a successful poll, and the enabled event
   * is logged only while it is non-empty.
   */
  String source = "";

  /**
   * Bound to the main looper, so the poll, the callback and the dialog dismissal run on the UI
   * thread whichever thread started them.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // polls every 2 seconds until the accessibility service is enabled
        case 300:
          // The callback travels in msg.obj and is copied into each retry message, so it survives
          // the whole loop.
          Runnable runnable = (Runnable) msg.obj;
          if (PermissionUtils.isAccessibilityEnabled()) {
            if (source != null && source.length() > 0) {
              Analytics.logEventWithKeyValues("Accessibility_Enabled",
                  "From", source);
            }
            source = "";
            BottomTipManager.getInstance().dismiss();

            runnable.run();
            if (dialog != null) {
              // Set before dismiss so that a TYPE_BIG_BUTTON dialog's dismiss listener does not
              // report a cancel after the service was enabled.
              dialog.ignoreDismiss = true;
              try {
                dialog.dismiss();
              } catch (IllegalArgumentException e) {
                e.printStackTrace();
              }
            }
          } else {
            Message givenMsg = Message.obtain();
            givenMsg.what = 300;
            givenMsg.obj = runnable;
            // Example: the user enables the service 5 s after settings opens. The checks at 2 s
            // and 4 s fail, and the check at 6 s runs the callback.
            sendMessageDelayed(givenMsg, 2000);
          }
          break;
        // stops polling
        case 301:
          // Only queued retries are removed. A check that is already running still finishes, and
          // nothing restarts polling until openAccessibilitySettings is called again.
          removeMessages(300);
          break;

        default:
          break;
      }
    }
  };

  public final void showDialog(
      final Activity activity,
      final Runnable onGranted, final Runnable onCancel,
      final String titleText, final String contentText, final String tipText,
      String source) {
    // Defaults to the two-button layout, where a cancel is reported only through the Not Yet
    // button.
    showDialog(activity,
        onGranted, onCancel,
        titleText, contentText, tipText,
        source, PermissionAlertDialog.TYPE_SMALL_BUTTON);
  }

  public final void showDialog(
      final Activity activity,
      final Runnable onGranted, final Runnable onCancel,
      final String titleText, final String contentText, final String tipText,
      String source, int type) {
    this.source = source;
    dialog = new PermissionAlertDialog(activity, titleText, contentText, type);
    dialog.listener = new PermissionAlertDialog.ActionListener() {
      @Override
      public void onEnable() {
        Analytics.logEventWithKeyValues("Accessibility_Alert_BtnEnable_Clicked",
            "From", AccessibilityPermissionHelper.this.source);
        // Enable does not dismiss the dialog. It stays open until the poll succeeds and closes it.
        openAccessibilitySettings(activity, onGranted, tipText);
      }

      @Override
      public void onCancel() {
        Analytics.logEventWithKeyValues("Accessibility_Alert_BtnCancel_Clicked",
            "From", AccessibilityPermissionHelper.this.source);
        if (onCancel != null) {
          onCancel.run();
        }
        try {
          dialog.dismiss();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
      }
    };
    Analytics.logEventWithKeyValues("Accessibility_Alert_Viewed", "From", this.source);
    dialog.show();
  }

  public final void openAccessibilitySettings(final Context context, final Runnable onGranted, final String tipText) {

    // Marks the settings package as ignored once, before that package is brought to the front.
    AppLockProvider.setOnceIgnoreAppPackageName("com.android.settings");
    // An Activity can start settings in its own task. Any other context needs
    // FLAG_ACTIVITY_NEW_TASK, which the else branch adds. A failed launch is only printed, and
    // polling still starts.
    if (context instanceof Activity) {
      try {
        Intent activityIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(activityIntent);
      } catch (SecurityException | ActivityNotFoundException e) {
        e.printStackTrace();
      }
    } else {
      try {
        Intent newTaskIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        newTaskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newTaskIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newTaskIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(newTaskIntent);
      } catch (SecurityException | ActivityNotFoundException e) {
        e.printStackTrace();
      }
    }
    // Clearing both message kinds first means a repeated call restarts a single poll and a single
    // deadline instead of stacking them.
    handler.removeMessages(300);
    handler.removeMessages(301);
    Message msg = Message.obtain();
    msg.what = 300;
    msg.obj = onGranted;
    handler.sendMessageDelayed(msg, 2000);
    // Deadline for the poll. With 2-second spacing this allows about 29 or 30 checks before the
    // stop message clears the retries.
    handler.sendEmptyMessageDelayed(301, 60 * 1000);

    BottomTipManager.getInstance().show(AppFramework.getContext(), tipText);
  }

}
