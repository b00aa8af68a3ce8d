/*
 * Base activity that keeps at most one dialog shown through showDialog and reports each lifecycle
 * step to SessionManager: activityCreated in onCreate, activityStarted in onStart, activityStopped
 * with the back flag in onStop, and activityDestroyed in onDestroy. Subclasses get this behaviour
 * by calling the super methods.
 */
package com.bridazo.test;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

/**
 * 持有当前显示的 Dialog, 在 Activity 销毁时将其关闭.
 */
public class BaseDialogActivity extends AppCompatActivity {

    /**
     * Set on back release or onBackPressed. Cleared on start and on the first back key-down.
     * Passed to SessionManager at stop.
     */
    private boolean backPressed;
    private Dialog dialog;

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns false and shows nothing once the activity is finishing. Otherwise it first dismisses
     * any previous dialog, so only the new one is held and onDestroy later closes it.
     */
    public final boolean showDialog(Dialog dialog) {
        if (isFinishing()) {
            return false;
        }

        dismissDialog();

        this.dialog = dialog;
        this.dialog.show();
        return true;
    }

    @Override
    public void onBackPressed() {
        // An IllegalStateException from the default back handling is printed and swallowed, so the
        // flag below is still set.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        backPressed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.tormerio.app.framework.SessionManager.activityCreated();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        com.tormerio.app.framework.SessionManager.activityDestroyed();
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press clears the flag. Auto-repeat events while the key is
        // held leave it alone.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount () == 0) {
            backPressed = false;
        }
        return super.onKeyDown (keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        backPressed = false;
        com.tormerio.app.framework.SessionManager.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        new StringBuilder("onStop(), isBackPressed = ").append(backPressed);
        com.tormerio.app.framework.SessionManager.activityStopped(this, backPressed);
    }
}
