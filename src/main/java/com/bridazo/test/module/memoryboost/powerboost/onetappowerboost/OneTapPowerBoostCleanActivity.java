/*
 * Shows the cleaning screen as a floating window. It reads the package list and memory size sent
 * by the scan screen and builds a PowerBoostCleanAnimator from them. It starts an endlessly
 * spinning fan and a fade-in of the fan blades, then adds the animator's root view to the
 * WindowManager as an overlay and subscribes the animator's listener to the dismiss event. When
 * the clean_app_list extra is missing, nothing happens after setContentView.
 */
package com.bridazo.test.module.memoryboost.powerboost.onetappowerboost;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.bridazo.test.AnalyticsActivity;
import com.bridazo.test.R;

public class OneTapPowerBoostCleanActivity extends AnalyticsActivity{

    /**
     * Reports RESULT_OK to the scan activity that started this screen for a result and turns off
     * the closing transition; the scan activity's onActivityResult then shows its promote card.
     */
    public final void finishWithResult() {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_tap_boost_clean);
        if (getIntent().getStringArrayListExtra("clean_app_list") != null) {
            // The memory size falls back to 17 when the extra is absent; the list extra is read
            // twice, once for the null check and once for the animator.
            PowerBoostCleanAnimator animator = new PowerBoostCleanAnimator(this, getIntent().getStringArrayListExtra("clean_app_list"), getIntent().getLongExtra("clean_memory_size", 17));
            // Both views start hidden. The appear set below fades the fan blades in from alpha 0.
            animator.fanBlades.setVisibility(View.INVISIBLE);
            animator.appIcon.setVisibility(View.INVISIBLE);

            // One full turn per second, repeated forever after a 100 ms delay, with a linear
            // interpolator so the speed stays even across restarts.
            animator.fanAnimator = ObjectAnimator.ofFloat(animator.fanBlades, "rotation", 0, 360);
            animator.fanAnimator.setDuration(1000);
            animator.fanAnimator.setInterpolator(new LinearInterpolator());
            animator.fanAnimator.setRepeatMode(ValueAnimator.RESTART);
            animator.fanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            animator.fanAnimator.setStartDelay(100);
            animator.fanAnimator.start();

            animator.fanBlades.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(animator.fanBlades, "scaleX", 0.9f, 1);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(animator.fanBlades, "scaleY", 0.9f, 1);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animator.fanBlades, "alpha", 0, 1);
            AnimatorSet appearSet = new AnimatorSet();
            appearSet.setDuration(400);
            appearSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
            // The listener gets the PowerBoostCleanAnimator so it can act on the events of the 400
            // ms appear set.
            appearSet.addListener(new FanBladesAnimatorListener(animator));
            appearSet.start();

            // TYPE_PHONE needs overlay permission. Without it addView throws a SecurityException or
            // a BadTokenException, caught below. NOT_TOUCH_MODAL with NOT_FOCUSABLE leaves touches
            // outside the overlay and key input to the windows behind it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            // Hardware acceleration is only requested on API 18 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            }
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            try {
                animator.windowManager.addView(animator.rootView, params);
                // state becomes 1 only after addView succeeds, so a failed add leaves it
                // unchanged.
                animator.state = 1;
            } catch (SecurityException | WindowManager.BadTokenException e) {
                // Without overlay permission the window is simply not shown
                e.toString();
            }
            // Registered even when addView failed; the scan activity posts EVENT_DISMISS_WINDOW
            // from each of its onResume calls.
            com.tormerio.commons.notification.NotificationCenter.addObserver("EVENT_DISMISS_WINDOW", animator.listener);
        }
    }

}
