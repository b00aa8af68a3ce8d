/*
 * Shows a single floating tip bar at the bottom of the screen and removes it when tapped, after 5
 * seconds, or when usage access becomes allowed. show always calls dismiss first, so at most one
 * tip view is attached at a time. dismiss cancels the view's animators, drops pending handler
 * posts, stops the app-ops watch and detaches the view. Callers reach it through the lazily
 * created singleton.
 */
package com.bridazo.test.permission;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.tormerio.app.framework.AppFramework;

public class BottomTipManager {

  /**
   * volatile makes the double-checked locking in getInstance publish a fully built object to other
   * threads.
   */
  private volatile static BottomTipManager instance;

  private BottomTipView tipView;
  private AppOpsManager.OnOpChangedListener opListener;
  /**
   * Taken from the application context when the singleton is built, so the framework context must
   * be available by the first getInstance call.
   */
  private WindowManager windowManager = (WindowManager) AppFramework.getContext().getSystemService(Context.WINDOW_SERVICE);

  /**
   * Bound to the looper of the thread that first calls getInstance. The auto-hide timer and the
   * app-ops dismiss both run on that thread.
   */
  private Handler handler = new Handler();

  private BottomTipManager() {
  }

  public static BottomTipManager getInstance() {
    if (instance == null) {
      synchronized (BottomTipManager.class) {
        if (instance == null) {
          instance = new BottomTipManager();
        }
      }
    }
    return instance;
  }

  public final void show(Context context, String description) {
    try {
      // Removes any earlier tip, together with its timer and its watch, before a new one is built.
      dismiss();
      tipView = new BottomTipView(context);
      tipView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
      tipView.setDescription(description);
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      params.format = PixelFormat.TRANSLUCENT;
      // Toast window type. FLAG_NOT_TOUCH_MODAL lets touches outside the bar reach the window
      // beneath it.
      params.type = WindowManager.LayoutParams.TYPE_TOAST;
      params.gravity = Gravity.BOTTOM;
      params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

      windowManager.addView(tipView, params);
      // Auto-hide timer. If the tip goes earlier, dismiss clears this timer through
      // removeCallbacksAndMessages.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          dismiss();
        }
      }, 5000);

      // The watch is registered only on API 21 and above, only while usage access is still
      // required, and only if the op is not yet allowed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PermissionUtils.isUsageAccessRequired()) {
        final AppOpsManager appOps = (AppOpsManager) AppFramework.getContext().getSystemService(Context.APP_OPS_SERVICE);
        if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), AppFramework.getContext().getPackageName()) != AppOpsManager.MODE_ALLOWED) {
          appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppFramework.getContext().getPackageName(), opListener = new AppOpsManager.OnOpChangedListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onOpChanged(String op, String packageName) {
              if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                  AppFramework.getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                // Once the op is allowed, the listener unregisters itself and posts dismiss to the
                // handler's thread, which removes the view.
                appOps.stopWatchingMode(this);
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    dismiss();
                  }
                });
              }
            }
          });
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing when no tip is shown. All steps share one try, so an exception in any step skips
   * the steps after it, including clearing tipView.
   */
  public final void dismiss() {
    if (tipView != null) {
      try {
        if (tipView.handAnimator != null) {
          tipView.handAnimator.cancel();
        }
        if (tipView.circleAnimator != null) {
          tipView.circleAnimator.cancel();
        }
        if (tipView.backgroundAnimator != null) {
          tipView.backgroundAnimator.cancel();
        }
        // A null token removes every pending post, including the 5-second timer and any queued
        // app-ops dismiss.
        handler.removeCallbacksAndMessages(null);
        if (opListener != null) {
          ((AppOpsManager) AppFramework.getContext().getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(opListener);
          opListener = null;
        }
        // removeViewImmediate detaches the view synchronously, so tipView can be cleared right
        // after.
        windowManager.removeViewImmediate(tipView);
        tipView = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
