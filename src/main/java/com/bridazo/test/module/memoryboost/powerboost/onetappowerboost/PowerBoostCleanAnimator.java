/*
 * Holds the overlay views and the mutable state shared by both animator listeners. That state is
 * the package list, the counters, the icon drop distance and the running animators. The
 * constructor inflates the layout without a parent, for use with the window manager, and the
 * listener removes the view from there. Any received notification tears the overlay down once,
 * guarded by state.
 */
package com.bridazo.test.module.memoryboost.powerboost.onetappowerboost;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;
import com.bridazo.test.R;
import com.bridazo.test.module.memoryboost.powerboost.view.CleanLineView;

import java.util.ArrayList;
import java.util.List;

public final class PowerBoostCleanAnimator {
    OneTapPowerBoostCleanActivity activity;
    View rootView;
    /**
     * The caller's list itself is stored. Listeners remove its first element per cleaned app, so
     * the caller sees it shrink.
     */
    List<String> packageNames;
    int cleanedCount;
    /**
     * Fixed at construction as the starting list size, and used as the denominator of the counter
     * text even as the list shrinks.
     */
    int totalCount;
    long cleanMemorySize;
    RelativeLayout animationLayout;
    ImageView fanBlades;
    CleanLineView cleanLineView;
    ImageView appIcon;
    TextView cleanedCountText;
    TextView descriptionText;

    float iconTranslationY;
    ObjectAnimator iconWobbleAnimator;

    ObjectAnimator fanAnimator;

    /**
     * Teardown runs only while state is not 2 and then sets it to 2, so it cannot run twice for
     * the same state. As initialised, the observer does nothing.
     */
    int state = 2;
    /**
     * The no-argument Handler binds to the looper of the thread creating this object.
     */
    Handler handler = new Handler();
    NotificationObserver listener = new NotificationObserver() {
        @Override
        public final void onReceive(String s) {
            if (state != 2) {
                NotificationCenter.removeObserver(PowerBoostCleanAnimator.this.listener);
                if (fanAnimator != null && fanAnimator.isRunning()) {
                    fanAnimator.cancel();
                }
                cleanLineView.stopLineAnimation();
                windowManager.removeView(rootView);
                // Clears every pending callback, including a delayed error runnable if one is
                // queued.
                handler.removeCallbacksAndMessages(null);
                state = 2;
            }
        }
    };

    WindowManager windowManager;

    public PowerBoostCleanAnimator(OneTapPowerBoostCleanActivity activity, ArrayList<String> packageNameList, long cleanMemorySize) {
        this.activity = activity;
        this.packageNames = packageNameList;
        this.cleanMemorySize = cleanMemorySize;
        totalCount = packageNameList.size();
        windowManager = (WindowManager) AppFramework.getContext().getSystemService(Context.WINDOW_SERVICE);
        rootView = LayoutInflater.from(activity).inflate(R.layout.one_tap_power_boost_clean_layout, null);
        animationLayout = (RelativeLayout) rootView.findViewById(R.id.clean_animation_layout);
        fanBlades = (ImageView) rootView.findViewById(R.id.fan_blades);
        cleanLineView = (CleanLineView) rootView.findViewById(R.id.clean_line_view);
        appIcon = (ImageView) rootView.findViewById(R.id.app_icon);
        cleanedCountText = (TextView) rootView.findViewById(R.id.cleaned_count);
        descriptionText = (TextView) rootView.findViewById(R.id.description_text_view);
    }

    final void startIconWobble() {
        // Rocks the icon between -10 and 10 degrees every 80 ms, reversing forever until
        // cancelled. Each call replaces the stored reference, so the listeners cancel only the
        // latest wobble.
        iconWobbleAnimator = ObjectAnimator.ofFloat(appIcon, "rotation", -10, 10);
        iconWobbleAnimator.setDuration(80);
        iconWobbleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        iconWobbleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        iconWobbleAnimator.start();
    }
}
