package com.bridazo.test;

import android.support.v7.app.AppCompatActivity;

import com.tormerio.app.analytics.d;

public class AnalyticsActivity extends AppCompatActivity {

    @Override
    public void onStart() {
        super.onStart();
        d.c();
    }

    @Override
    public void onStop() {
        super.onStop();
        // When c_2.e() is true, d.d() is skipped, so starts and stops need not pair.
        if (!com.tormerio.app.framework.c_2.e()) {
            d.d();
        }
    }
}
