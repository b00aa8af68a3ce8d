/*
 * Drives the power-boost cleaning animation inside rootView, an overlay whose views the
 * constructor caches and whose teardown calls windowManager.removeView. animateAppClean runs once
 * per step: the first call sets up the counter and a shaking icon, and each later call flies the
 * current icon into animationLayout's centre, bumps cleanedCount and brings in the next icon. The
 * call flagged isLast instead plays the finish: it scales and fades the area, switches the
 * activity to its done screen, runs a reveal paced by CleanInterpolator, reports the count and
 * removes the overlay.
 */
package com.bridazo.test.module.memoryboost.powerboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.R;
import com.bridazo.test.module.memoryboost.powerboost.view.CleanLineView;
import com.bridazo.test.view.reveal.CircularRevealHelper;

public final class CleanAnimationController {
    /**
     * Value 2 means the overlay is not attached; teardown here and in FinishRunnable only removes
     * rootView while state differs from 2 and then resets it to 2, so a second teardown does not
     * remove the view again.
     */
    int state = 2;
    /**
     * Apps cleaned so far; reset by the first animateAppClean call and incremented by every later
     * call, including the last.
     */
    int cleanedCount = 0;
    PowerBoostDetailsActivity activity;
    WindowManager windowManager;
    View rootView;
    Toolbar toolbar;
    RelativeLayout animationLayout;
    ImageView fanBlades;
    CleanLineView lineView;
    ImageView appIcon;
    TextView cleanedCountText;
    View cleanDoneRevealView;
    /**
     * Cancelled during teardown when it is still running.
     */
    ObjectAnimator runningAnimator;
    /**
     * Endless shake on the current icon, replaced by each startIconShake call and cancelled before
     * the icon flies out.
     */
    private ObjectAnimator rotationAnimator;
    /**
     * Vertical offset that moves the icon's centre onto animationLayout's centre, measured on the
     * first call and reused for every fly-out.
     */
    private float iconTravelY;

    /**
     * Eases in to a low plateau, holds it, then eases out to the end.
     */
    private final class CleanInterpolator implements Interpolator {
        private float rampInFraction;
        private float rampOutFraction;
        private float plateauLevel;

        CleanInterpolator() {
            this.rampInFraction = 0.25f;
            this.rampOutFraction = 0.25f;
            this.plateauLevel = 0.18f;
        }

        @Override
        public final float getInterpolation(float f) {
            // With ramps of 0.25 and plateau 0.18: f=0 gives (cos(pi)+1)*0.09=0 and f=0.25 gives
            // (cos(2pi)+1)*0.09=0.18. The value holds at 0.18 until f=0.75, where the last branch
            // gives 0+0.18, and at f=1 it gives (1+1)*0.82/2+0.18=1, so the curve is continuous
            // and ends at 1. Over the 2000 ms reveal that is 500 ms in, 1000 ms held and 500 ms
            // out.
            return f < this.rampInFraction ? (float) ((Math.cos(3.141592653589793d * (double) (1.0f + ((1.0f / this.rampInFraction) * f))) + 1.0d) * ((double) this.plateauLevel) / 2.0d) : f < 1.0f - this.rampOutFraction ? this.plateauLevel : (float) ((1.0d + Math.cos(3.141592653589793d * ((double) (2.0f + ((1.0f / this.rampOutFraction) * (f - 1.0f)))))) * ((double) (1.0f - this.plateauLevel)) / 2.0d + this.plateauLevel);
        }
    }

    /**
     * Inflates the overlay with a null parent, so the root's own layout attributes are ignored,
     * and caches its child views; nothing is added to the window here.
     */
    CleanAnimationController(final PowerBoostDetailsActivity activity) {
        this.activity = activity;
        windowManager = (WindowManager) AppFramework.getContext().getSystemService(Context.WINDOW_SERVICE);
        rootView = LayoutInflater.from(activity).inflate(R.layout.power_boost_clean_layout, null);
        toolbar = (Toolbar) rootView.findViewById(R.id.clean_window_toolbar);
        animationLayout = (RelativeLayout) rootView.findViewById(R.id.clean_animation_layout);
        fanBlades = (ImageView) rootView.findViewById(R.id.fan_blades);
        lineView = (CleanLineView) rootView.findViewById(R.id.clean_line_view);
        appIcon = (ImageView) rootView.findViewById(R.id.app_icon);
        cleanedCountText = (TextView) rootView.findViewById(R.id.cleaned_count);
        cleanDoneRevealView = rootView.findViewById(R.id.clean_done_reveal_view);
    }

    /**
     * Replaces rotationAnimator with a fresh shake that swings the icon between -10 and 10
     * degrees, reversing every 80 ms until cancelled.
     */
    final void startIconShake() {
        this.rotationAnimator = ObjectAnimator.ofFloat(this.appIcon, "rotation", -10.0f, 10.0f);
        this.rotationAnimator.setDuration(80).setRepeatMode(ValueAnimator.REVERSE);
        this.rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        this.rotationAnimator.start();
    }

    /**
     * Views must already be laid out, since the first call reads positions and heights. A call
     * with isFirst only shows appDrawable and counts nothing; every other call counts the icon
     * already on screen as cleaned. For example, a first call followed by three more, the third
     * with isLast, ends with cleanedCount 3, and the last call's appDrawable is never shown.
     */
    final void animateAppClean(final Drawable appDrawable, boolean isFirst, final boolean isLast, final int totalCount) {
        if (isFirst) {
            cleanedCountText.setText("0/" + totalCount);
            cleanedCount = 0;
            // Example: a layout at y 100 with height 400 has its centre at 300; an icon at y 600
            // with height 80 has its centre at 640; the offset is -340, so the icon rises 340 px.
            iconTravelY = (animationLayout.getY() + (animationLayout.getHeight() / 2)) - (appIcon.getY() + (appIcon.getHeight() / 2));
            appIcon.setVisibility(View.VISIBLE);
            // Falls back to the default icon when no drawable is supplied.
            if (appDrawable != null) {
                appIcon.setImageDrawable(appDrawable);
            } else {
                appIcon.setImageResource(R.mipmap.app_icon_default);
            }
            startIconShake();
            return;
        }
        // Stops the shake so the fly-out spin starts from the current angle; the field is null
        // only if startIconShake never ran.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        cleanedCount++;
        // Over 300 ms the icon moves to the centre, spins a full turn and fades out, all together.
        final ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(appIcon, "translationY", 0.0f, iconTravelY);
        final ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(appIcon, "rotation", 0.0f, 360.0f);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(appIcon, "alpha", 1.0f, 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(new Animator[]{translateAnimator, rotateAnimator, fadeAnimator});
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                // Resets visibility and translation so the next icon starts from its home
                // position.
                appIcon.setVisibility(View.INVISIBLE);
                appIcon.setTranslationY(0.0f);
                cleanedCountText.setText(cleanedCount + "/" + totalCount);
                if (isLast) {
                    // Layer type 1 is software rendering, replacing the hardware layer set when
                    // the line animation started.
                    fanBlades.setLayerType(1, null);
                    lineView.stopLineAnimation();
                    // At 1.1 the alpha is 1-(0.1*5)=0.5, so the area grows by 10% while fading to
                    // half over 100 ms; the follow-up fade continues from 0.5 to 0.
                    ValueAnimator scaleAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 1.1f});
                    scaleAnimator.setInterpolator(new LinearInterpolator());
                    scaleAnimator.setDuration(100);
                    scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                            animationLayout.setScaleX(((Float) valueAnimator.getAnimatedValue()).floatValue());
                            animationLayout.setScaleY(((Float) valueAnimator.getAnimatedValue()).floatValue());
                            animationLayout.setAlpha(1.0f - ((((Float) valueAnimator.getAnimatedValue()).floatValue() - 1.0f) * 5.0f));
                        }
                    });
                    scaleAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animator) {
                            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(animationLayout, "alpha", 0.5f, 0.0f);
                            fadeOutAnimator.setDuration(100);
                            fadeOutAnimator.setInterpolator(new LinearInterpolator());
                            fadeOutAnimator.start();
                            // Copies the count for the done screen, which uses the singular string
                            // only when exactly one app was stopped.
                            final PowerBoostDetailsActivity activity = CleanAnimationController.this.activity;
                            final int count = CleanAnimationController.this.cleanedCount;
                            activity.appBarLayout.setVisibility(View.INVISIBLE);
                            activity.boostButton.setVisibility(View.INVISIBLE);
                            activity.findViewById(R.id.power_boost_detail_root_view).setBackgroundColor(activity.getResources().getColor(R.color.primary_blue));
                            View cleanDoneView = activity.findViewById(R.id.clean_done_view);
                            cleanDoneView.setVisibility(View.VISIBLE);
                            ((TextView) cleanDoneView.findViewById(R.id.clean_app_count)).setText(String.valueOf(count));
                            ((TextView) cleanDoneView.findViewById(R.id.stop_restart)).setText(count == 1 ? activity.getString(R.string.restart_app_stopped) : activity.getString(R.string.restart_apps_stopped));
                            CleanAnimationController.this.toolbar.setVisibility(View.INVISIBLE);
                            final View doneLayout = CleanAnimationController.this.rootView.findViewById(R.id.clean_done_layout);
                            // Repeats once in reverse, so the done layout grows to 1.3 and back to
                            // 1 over 400 ms.
                            ValueAnimator bounceAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 1.3f});
                            bounceAnimator.setDuration(200);
                            bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
                            bounceAnimator.setRepeatCount(1);
                            bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    doneLayout.setScaleX(((Float) valueAnimator.getAnimatedValue()).floatValue());
                                    doneLayout.setScaleY(((Float) valueAnimator.getAnimatedValue()).floatValue());
                                }
                            });
                            bounceAnimator.start();
                            final View revealView = CleanAnimationController.this.cleanDoneRevealView;
                            // Centre of the done layout, used as the origin of the reveal on
                            // cleanDoneRevealView.
                            int x = (int) (doneLayout.getX() + ((float) (doneLayout.getWidth() / 2)));
                            int y = (int) (doneLayout.getY() + ((float) (doneLayout.getHeight() / 2)));
                            Animator revealAnimator = CircularRevealHelper.createCircularReveal(revealView, x, y, CleanAnimationController.this.cleanDoneRevealView.getHeight(), 1);
                            revealAnimator.setDuration(2000);
                            revealAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public final void onAnimationEnd(Animator animator) {
                                    // After the reveal, reports the count and posts teardown 10 ms
                                    // later on the current thread's looper; teardown only acts
                                    // while state is not 2.
                                    CleanAnimationController.this.activity.showBoostResult(CleanAnimationController.this.cleanedCount);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public final void run() {
                                            if (CleanAnimationController.this.state != 2) {
                                                if (CleanAnimationController.this.runningAnimator != null && CleanAnimationController.this.runningAnimator.isRunning()) {
                                                    CleanAnimationController.this.runningAnimator.cancel();
                                                }
                                                CleanAnimationController.this.lineView.stopLineAnimation();
                                                CleanAnimationController.this.windowManager.removeView(CleanAnimationController.this.rootView);
                                                CleanAnimationController.this.state = 2;
                                            }
                                        }
                                    }, 10);
                                }

                                @Override
                                public final void onAnimationStart(Animator animator) {
                                    // Fills the reveal view's count and label before it becomes
                                    // visible, so the first revealed frame already shows the final
                                    // numbers.
                                    TextView textView = (TextView) CleanAnimationController.this.cleanDoneRevealView.findViewById(R.id.clean_app_count);
                                    ((TextView) CleanAnimationController.this.cleanDoneRevealView.findViewById(R.id.stop_restart_app)).setText(CleanAnimationController.this.cleanedCount == 1 ? CleanAnimationController.this.activity.getString(R.string.restart_app_stopped) : CleanAnimationController.this.activity.getString(R.string.restart_apps_stopped));
                                    textView.setText(String.valueOf(CleanAnimationController.this.cleanedCount));
                                    CleanAnimationController.this.cleanDoneRevealView.setVisibility(View.VISIBLE);
                                }
                            });
                            revealAnimator.setInterpolator(new CleanInterpolator());
                            revealAnimator.start();
                        }
                    });
                    scaleAnimator.start();
                    return;
                }
                // Not the last step: the next icon slides in from 100 px to the right while fading
                // in over 200 ms, then starts shaking again.
                ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(appIcon, "translationX", 100.0f, 0.0f);
                ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(appIcon, "alpha", 0.0f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(200);
                animatorSet.playTogether(new Animator[]{slideInAnimator, fadeInAnimator});
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animator) {
                        appIcon.setVisibility(View.VISIBLE);
                        if (appDrawable != null) {
                            appIcon.setImageDrawable(appDrawable);
                        } else {
                            appIcon.setImageResource(R.mipmap.app_icon_default);
                        }
                    }

                    @Override
                    public final void onAnimationEnd(Animator animator) {
                        startIconShake();
                    }
                });
                animatorSet.start();
            }
        });
        animatorSet.start();
    }
}
