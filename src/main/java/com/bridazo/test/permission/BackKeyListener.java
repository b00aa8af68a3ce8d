/*
 * Dialog key listener that finishes the given activity when Back is pressed. It then returns
 * false, so the dialog still handles the key as usual.
 */
package com.bridazo.test.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
  final UsageAccessPrompt showBottomTip;
  final Activity activity;

  public BackKeyListener(UsageAccessPrompt showBottomTip, Activity activity) {
    this.showBottomTip = showBottomTip;
    this.activity = activity;
  }

  @Override
  public boolean onKey(DialogInterface dialogInterface, int keyCOde, KeyEvent keyEvent) {
    if (keyCOde == KeyEvent.KEYCODE_BACK) {
      activity.finish();
    }
    return false;
  }
}
