/*
 * Click handler for the usage-access prompt's Enable button. It closes the prompt dialog, opens
 * usage-access settings with the bottom tip through UsageAccessPrompt.show, runs the optional
 * callback, then clears the dialog reference and logs the click.
 */
package com.bridazo.test.permission;

import android.app.Activity;
import android.view.View;

import com.tormerio.app.analytics.Analytics;

public final class EnableClickListener implements View.OnClickListener {
  final UsageAccessPrompt showBottomTip;
  final Activity activity;
  final Runnable callback;

  public EnableClickListener(UsageAccessPrompt showBottomTip, Activity activity, Runnable callback) {
    this.showBottomTip = showBottomTip;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void onClick(View v) {
    // showBottomTip.alertDialog must be non-null here. It is cleared after the prompt is shown.
    showBottomTip.alertDialog.dismiss();
    showBottomTip.show(activity);
    if (callback != null) {
      callback.run();
    }
    showBottomTip.alertDialog = null;

    Analytics.logEvent("AppLock_AlertRequestUsage_BtnEnable_Clicked");
  }
}
