/*
 * Briefly shows a fullscreen activity with no title, whose window asks the system to dismiss the
 * keyguard, then finishes itself. launchIfLocked starts it only when keyguard input restriction is
 * on and KeyguardUtils reports a secure keyguard. The first pre-draw pass of the window schedules
 * the finish.
 */
package com.bridazo.test.module.batterymonitor.chargingscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

public class DismissKeyguradActivity extends Activity {
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private Handler handler = new Handler();

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public static void launchIfLocked(Context context) {
        // first check if the screen is locked
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context
                .KEYGUARD_SERVICE);
        // If the reflective check fails, it returns false here, so the activity is not launched.
        if (keyguardManager.inKeyguardRestrictedInputMode() && KeyguardUtils.isKeyguardSecure
                (context, false)) {
            Intent intent = new Intent(context, DismissKeyguradActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The listener removes itself on its first call, so the finish is scheduled once, as the
        // window with the dismiss flag is about to draw.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener
                        (preDrawListener);

                // Finish after a delay when the keyguard is secure, otherwise right away.
                handler.postDelayed(finishRunnable, KeyguardUtils.isKeyguardSecure
                        (DismissKeyguradActivity.this, false) ? 1000 : 0);
                return true;
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

}
