/*
 * Drives the battery scan screen's animation over views looked up once in the constructor.
 * bubbleAnimRunnable starts four staggered, endlessly looping bubble rises and then calls
 * startMoveUpAnimation. That method raises topLayout while pushing its content and shadow the
 * opposite way, fades a white line in, lifts the middle image and pulses five elements one after
 * another. When the rise ends uncancelled, a matching move-down runs. When that ends uncancelled,
 * the shared phase field decides whether the activity stops the scan or another sweep starts.
 * Heights are read when the animations are built, so the views must already be laid out.
 */
package com.bridazo.test.module.batterysaver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridazo.test.R;

final class BatterySaverScanAnimator {
    /**
     * Rebuilt each time bubbleAnimRunnable runs; null until then.
     */
    AnimatorSet bubbleAnimatorSet;
    View view;
    BatterySaverScanActivity activity;
    ObjectAnimator moveUpAnimator;
    ObjectAnimator moveDownAnimator;
    final int middleLayoutUpDistance;
    RelativeLayout topLayout;
    RelativeLayout topContentLayout;
    private RelativeLayout bubbleLayout;
    RelativeLayout firstBubble;
    RelativeLayout secondBubble;
    RelativeLayout thirdBubble;
    RelativeLayout fourthBubble;
    private ImageView topLayoutImage;
    private ImageView topLayoutHeadImage;
    ImageView middleLayoutImage;
    private ImageView topLayoutLightImage;
    ImageView whiteLineImage;
    ImageView bottomElement;
    ImageView middleBottomElement;
    ImageView middleElement;
    ImageView middleTopElement;
    ImageView topElement;
    ImageView shadowImage;

    /**
     * The no-argument constructor binds it to the looper of the thread that creates this object,
     * and every delayed runnable in startMoveUpAnimation runs there.
     */
    Handler handler = new Handler();

    /**
     * Read when a move-down ends: 2 makes the activity stop scanning, any other value starts
     * another sweep. Nothing in this file changes it, so with the initial 2 a single up-and-down
     * pass ends the scan.
     */
    int phase = 2;

    // Starts the looping bubble animation, then the first scan sweep
    final Runnable bubbleAnimRunnable = new Runnable() {
        @Override
        public final void run() {
            BatterySaverScanAnimator scanAnimator = BatterySaverScanAnimator.this;
            // Every bubble, not just the first, travels three times the first bubble's height
            // upward; for example, a 40 px height gives 0 to -120. A view not yet laid out reports
            // height 0, which gives no movement.
            ObjectAnimator bubbleAnimator1 = ObjectAnimator.ofFloat(scanAnimator.firstBubble, "translationY", new float[] {0, (float) -(scanAnimator.firstBubble.getHeight()) * 3});
            // -1 is ValueAnimator.INFINITE, and RESTART jumps back to 0 on each loop instead of
            // reversing.
            bubbleAnimator1.setRepeatCount(-1);
            bubbleAnimator1.setRepeatMode(ValueAnimator.RESTART);
            ObjectAnimator bubbleAnimator2 = ObjectAnimator.ofFloat(scanAnimator.secondBubble, "translationY", new float[] {0, (float) -(scanAnimator.firstBubble.getHeight()) * 3});
            bubbleAnimator2.setRepeatCount(-1);
            bubbleAnimator2.setRepeatMode(ValueAnimator.RESTART);
            // Delays of 0, 1000, 2000 and 3000 ms stagger the four bubbles by a quarter of the
            // shared 4000 ms cycle.
            bubbleAnimator2.setStartDelay(1000);
            ObjectAnimator bubbleAnimator3 = ObjectAnimator.ofFloat(scanAnimator.thirdBubble, "translationY", new float[] {0, (float) -(scanAnimator.firstBubble.getHeight()) * 3});
            bubbleAnimator3.setRepeatCount(-1);
            bubbleAnimator3.setRepeatMode(ValueAnimator.RESTART);
            bubbleAnimator3.setStartDelay(2000);
            ObjectAnimator bubbleAnimator4 = ObjectAnimator.ofFloat(scanAnimator.fourthBubble, "translationY", new float[] {0, (float) -(scanAnimator.firstBubble.getHeight()) * 3});
            bubbleAnimator4.setRepeatCount(-1);
            bubbleAnimator4.setRepeatMode(ValueAnimator.RESTART);
            bubbleAnimator4.setStartDelay(3000);
            scanAnimator.bubbleAnimatorSet = new AnimatorSet();
            scanAnimator.bubbleAnimatorSet.playTogether(
                    bubbleAnimator1,
                    bubbleAnimator2,
                    bubbleAnimator3,
                    bubbleAnimator4);
            // A duration set on the AnimatorSet overrides each child's duration, so all four loops
            // take 4000 ms.
            scanAnimator.bubbleAnimatorSet.setDuration(4000);
            scanAnimator.bubbleAnimatorSet.start();

            // The sweep starts at once rather than after the bubbles, and the bubble loops keep
            // running alongside it.
            startMoveUpAnimation(scanAnimator);
        }
    };

    /**
     * findViewById results are cast without checks, so an id bound to a different view type throws
     * ClassCastException here.
     */
    BatterySaverScanAnimator(BatterySaverScanActivity activity, View view) {
        this.view = view;
        this.activity = activity;
        // Pixel offset from a dimension resource, truncated to int, used as the middle image's
        // upward travel on each sweep.
        this.middleLayoutUpDistance = this.activity.getResources().getDimensionPixelOffset(R.dimen.battery_scan_animation_middle_layout_up_distance);

        this.topLayout = (RelativeLayout) view.findViewById(R.id.battery_scan_animation_top_layout);
        this.topContentLayout = (RelativeLayout) view.findViewById(R.id.battery_scan_top_content_layout);
        this.bubbleLayout = (RelativeLayout) view.findViewById(R.id.battery_scan_animation_bubble);
        this.firstBubble = (RelativeLayout) view.findViewById(R.id.first_group_bubble);
        this.secondBubble = (RelativeLayout) view.findViewById(R.id.second_group_bubble);
        this.thirdBubble = (RelativeLayout) view.findViewById(R.id.third_group_bubble);
        this.fourthBubble = (RelativeLayout) view.findViewById(R.id.forth_group_bubble);
        this.shadowImage = (ImageView) view.findViewById(R.id.shadow_image_view);
        this.topLayoutImage = (ImageView) view.findViewById(R.id.battery_scan_animation_top_layout_image_view);
        this.topLayoutHeadImage = (ImageView) view.findViewById(R.id.battery_scan_animation_top_layout_image_view_head);
        this.middleLayoutImage = (ImageView) view.findViewById(R.id.battery_scan_animation_middle_layout_image_view);
        this.topLayoutLightImage = (ImageView) view.findViewById(R.id.battery_scan_animation_top_layout_image_view_light);
        this.whiteLineImage = (ImageView) view.findViewById(R.id.battery_scan_animation_top_layout_while_line);
        this.bottomElement = (ImageView) view.findViewById(R.id.battery_scan_element_bottom);
        this.middleBottomElement = (ImageView) view.findViewById(R.id.battery_scan_element_middle_bottom);
        this.middleElement = (ImageView) view.findViewById(R.id.battery_scan_element_middle);
        this.middleTopElement = (ImageView) view.findViewById(R.id.battery_scan_element_middle_top);
        this.topElement = (ImageView) view.findViewById(R.id.battery_scan_element_top);
    }

    /**
     * Fades one element from 0.15 to 0.5 alpha over 1000 ms; it stays at 0.5 until the next sweep
     * resets it.
     */
    static void animateElementAlpha(View element) {
        ObjectAnimator elementObjectAnimator = ObjectAnimator.ofFloat(element, "alpha", new float[] {0.15F, 0.5F});
        elementObjectAnimator.setDuration(1000).setInterpolator(new LinearInterpolator());
        elementObjectAnimator.start();
    }

    /**
     * Builds and starts one upward sweep plus its follow-ups, replacing moveUpAnimator on each
     * call; when it recurses from the move-down end, the whole element sequence replays.
     */
    static void startMoveUpAnimation(final BatterySaverScanAnimator scanAnimator) {
        // Example: a topLayout 300 px high moves from 0 to -290, stopping 10 px short of its full
        // height.
        scanAnimator.moveUpAnimator = ObjectAnimator.ofFloat(scanAnimator.topLayout, "translationY", new float[] {0, (float) -(scanAnimator.topLayout.getHeight() - 10)});
        // Same cubic-bezier easing (0.50, 0, 0.19, 1) as the move-down, with a slow start and a
        // soft finish.
        scanAnimator.moveUpAnimator.setDuration(2000).setInterpolator(PathInterpolatorCompat.create(0.50F, 0.0F, 0.19F, 1f));
        scanAnimator.moveUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator v) {
                // Sets content and shadow to the negation of topLayout's current offset, e.g. +290
                // when topLayout is at -290.
                scanAnimator.topContentLayout.setTranslationY(- (float) v.getAnimatedValue());
                scanAnimator.shadowImage.setTranslationY(- (float) v.getAnimatedValue());
            }
        });
        scanAnimator.moveUpAnimator.addListener(new AnimatorListenerAdapter() {
            // Starts true and is cleared only in onAnimationStart, so an end without a start, or
            // an end after a cancel, never chains the move-down; Android calls onAnimationEnd
            // after onAnimationCancel as well.
            private boolean cancelled = true;

            @Override
            public final void onAnimationStart(Animator v) {
                cancelled = false;
            }

            @Override
            public final void onAnimationCancel(Animator v) {
                cancelled = true;
            }

            @Override
            public final void onAnimationEnd(Animator v) {
                if (!cancelled) {
                    // Reverse travel from -(height - 10) back to 0, with the height read again at
                    // this moment.
                    scanAnimator.moveDownAnimator = ObjectAnimator.ofFloat(scanAnimator.topLayout, "translationY", new float[] {-(scanAnimator.topLayout.getHeight() - 10), 0});
                    scanAnimator.moveDownAnimator.setDuration(2000).setInterpolator(PathInterpolatorCompat.create(0.50F, 0.0F, 0.19F, 1f));
                    scanAnimator.moveDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator v) {
                            scanAnimator.topContentLayout.setTranslationY(- (float) v.getAnimatedValue());
                            scanAnimator.shadowImage.setTranslationY(- (float) v.getAnimatedValue());
                        }
                    });
                    scanAnimator.moveDownAnimator.addListener(new AnimatorListenerAdapter() {
                        private boolean cancelled = true;

                        @Override
                        public final void onAnimationStart(Animator v) {
                            cancelled = false;
                        }

                        @Override
                        public final void onAnimationCancel(Animator v) {
                            cancelled = true;
                        }

                        @Override
                        public final void onAnimationEnd(Animator v) {
                            // Hidden whether or not the move-down was cancelled.
                            scanAnimator.whiteLineImage.setVisibility(View.INVISIBLE);
                            if (!cancelled) {
                                if (scanAnimator.phase == 2) {
                                    scanAnimator.activity.stopScanningAndJump();
                                } else {
                                    startMoveUpAnimation(scanAnimator);
                                }
                            }
                        }
                    });
                    scanAnimator.moveDownAnimator.start();
                    // The fade-out starts 1500 ms into the 2000 ms move-down and lasts 500 ms, so
                    // the line reaches alpha 0 just as the move-down finishes.
                    scanAnimator.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(scanAnimator.whiteLineImage, "alpha", new float[] {1, 0});
                            animatorAlpha.setDuration(500).setInterpolator(new LinearInterpolator());
                            animatorAlpha.start();
                        }
                    }, 1500);
                }
            }
        });

        // Made visible and faded in over 500 ms while topLayout begins to rise.
        scanAnimator.whiteLineImage.setVisibility(View.VISIBLE);
        ObjectAnimator animatorAlpha = ObjectAnimator
                .ofFloat(scanAnimator.whiteLineImage, "alpha", new float[]{0, 1});
        animatorAlpha.setDuration(500).setInterpolator(new LinearInterpolator());
        animatorAlpha.start();
        scanAnimator.moveUpAnimator.start();

        // middle_layout
        ObjectAnimator animator = ObjectAnimator.ofFloat(scanAnimator.middleLayoutImage, "translationY", new float[] {0, -scanAnimator.middleLayoutUpDistance});
        // The middle image rises by middleLayoutUpDistance over the same 2000 ms. Its explicit
        // start value of 0 snaps it back to 0 on each new sweep, and nothing in this file moves it
        // down.
        animator.setDuration(2000).setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();

        // elment
        scanAnimator.bottomElement.setAlpha(0.15F);
        // All five elements reset to the pulse's starting alpha, so each sweep begins dim.
        scanAnimator.middleBottomElement.setAlpha(0.15F);
        scanAnimator.middleElement.setAlpha(0.15F);
        scanAnimator.middleTopElement.setAlpha(0.15F);
        scanAnimator.topElement.setAlpha(0.15F);

        // Pulses start 480 ms apart, bottom to top (0, 480, 960, 1440, 1920 ms). At 1000 ms each,
        // the top element finishes at 2920 ms, well after the 2000 ms rise.
        scanAnimator.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                animateElementAlpha(scanAnimator.bottomElement);
            }
        }, 0);

        scanAnimator.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                animateElementAlpha(scanAnimator.middleBottomElement);
            }
        }, 480);

        scanAnimator.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                animateElementAlpha(scanAnimator.middleElement);
            }
        }, 960);

        scanAnimator.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                animateElementAlpha(scanAnimator.middleTopElement);
            }
        }, 1440);
        scanAnimator.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                animateElementAlpha(scanAnimator.topElement);
            }
        }, 1920);
    }
}
