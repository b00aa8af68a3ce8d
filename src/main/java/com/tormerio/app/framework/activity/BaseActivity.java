package com.tormerio.app.framework.activity;

import android.app.Activity;
import android.os.Bundle;

import com.tormerio.app.framework.SessionManager;

/** An activity of the libraries that counts toward the user's session. */
public class BaseActivity extends Activity {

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
