/*
 * Base activity that keeps the screen in portrait and reports each lifecycle step to
 * SessionManager: creation, destruction, start, and stop along with whether the stop followed a
 * back press. The backPressed flag is cleared in onStart and on the first back key-down, then set
 * on back key-up or by onBackPressed, so onStop passes true only when a back action completed
 * since the last start.
 */
package com.bridazo.test.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.SessionManager;

public class BaseLockActivity extends AppCompatActivity {
    private boolean backPressed;
    private Dialog lockDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Logged for every result, whatever the request and result codes.
        Analytics.logEvent("NotRequestCodeset_password");
    }

    @Override
    public void onBackPressed() {
        try {
            // An IllegalStateException from the framework is printed and swallowed, and the flag
            // is still set below so the stop is reported as a back press.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        this.backPressed = true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(1);
        SessionManager.activityCreated();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.lockDialog != null) {
            this.lockDialog.dismiss();
            this.lockDialog = null;
        }
        SessionManager.activityDestroyed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is the back key; only the first key-down clears the flag, not auto-repeats.
        if (keyCode == 4 && keyEvent.getRepeatCount() == 0) {
            this.backPressed = false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (keyCode == 4) {
            this.backPressed = true;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.backPressed = false;
        SessionManager.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionManager.activityStopped(this, this.backPressed);
    }
}
