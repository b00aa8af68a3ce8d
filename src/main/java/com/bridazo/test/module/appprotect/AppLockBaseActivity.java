package com.bridazo.test.module.appprotect;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tormerio.app.framework.SessionManager;

/**
 * Base of the app lock screens that never ask for the app's own password themselves: the guide,
 * the lock screen, the password recovery. Like every screen of the app it counts in the user's
 * session, which decides when the app's own lock asks again.
 */
public class AppLockBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.activityCreated();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SessionManager.activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionManager.activityStopped(this, isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.activityDestroyed();
    }
}
