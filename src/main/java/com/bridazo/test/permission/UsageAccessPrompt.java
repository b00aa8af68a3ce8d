/*
 * Sends the user to usage-access settings and keeps the bottom tip up until they press Home. show
 * marks the settings package for the app lock, opens settings and shows the tip. It then registers
 * a single receiver for ACTION_CLOSE_SYSTEM_DIALOGS on the application context, and that receiver
 * removes itself after the home key.
 */
package com.bridazo.test.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.R;
import com.bridazo.test.module.appprotect.AppLockProvider;

public final class UsageAccessPrompt {
  public volatile static UsageAccessPrompt instance;

  /**
   * Set by the owner, and cleared by EnableClickListener after its click.
   */
  public AlertDialog alertDialog;

  private BroadcastReceiver homeKeyReceiver;

  public final void show(Activity activity) {
    AppLockProvider.startIgnoreLockOnApp("com.android.settings");
    PermissionUtils.openUsageAccessSettings(activity);
    BottomTipManager.getInstance().show(
        AppFramework.getContext(),
        AppFramework.getContext().getString(
            R.string.layout_bottom_tip_usage_permission_text,
            AppFramework.getContext().getString(R.string.app_name)));
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    // Unregistering the previous receiver first keeps only one receiver registered across repeated
    // calls.
    if (homeKeyReceiver != null) {
      AppFramework.getContext().unregisterReceiver(homeKeyReceiver);
    }
    homeKeyReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
          String reason = intent.getStringExtra("reason");
          // Only the homekey reason hides the tip. Any other reason leaves both the tip and the
          // receiver in place.
          if (TextUtils.equals(reason, "homekey")) {
            BottomTipManager.getInstance().dismiss();
            AppFramework.getContext().unregisterReceiver(this);
            homeKeyReceiver = null;
          }
        }
      }
    };
    AppFramework.getContext().registerReceiver(homeKeyReceiver, filter);
  }
}
