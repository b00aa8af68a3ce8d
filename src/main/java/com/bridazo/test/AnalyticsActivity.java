package com.bridazo.test;

import android.support.v7.app.AppCompatActivity;

import com.tormerio.app.analytics.Analytics;

public class AnalyticsActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startFlurry();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While a session is active, Analytics.stopFlurry() is skipped, so starts and stops need not pair.
        if (!com.tormerio.app.framework.SessionManager.isSessionActive()) {
            Analytics.stopFlurry();
        }
    }
}
