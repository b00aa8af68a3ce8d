/*
 * Runs the battery clean screen as an overlay window and animates progress, saved time and a final
 * reveal. The constructor inflates the layout and caches its views. show() adds the window, and
 * after the fade-in BatteryCleanAnimator$1 starts the lights, bubbles and plus-sign loop. Progress
 * arrives by one of two paths. In the first, addIcon takes one icon and some minutes per call,
 * onCleanFinished closes the run and onCleanError aborts it. In the second, onAppCacheCleanStarted
 * hands over all icons at once for playIcons to step through. Both finishing paths reach
 * playRevealAnimation, whose end listener reports savedMinutes to the activity and calls
 * resetAnimations. Chained callbacks check the state field (2 when detached, 1 once shown) so
 * loops stop after reset.
 */
package com.bridazo.test.module.batterysaver;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.accessibility.AccessibilityCleaner;
import com.bridazo.test.R;
import com.bridazo.test.common.SystemInfo;
import com.bridazo.test.view.reveal.CircularRevealHelper;

public final class BatteryCleanAnimator {
    WindowManager windowManager;
    View rootView;
    View revealView;
    ViewGroup revealLayout;
    RelativeLayout cleanLightView;
    BatterySaverDetailActivity activity;
    ImageView backView;
    Handler handler;

    Animator inLightAnimator;
    Animatable outLightAnimatable;

    RelativeLayout firstGroupPlus;
    RelativeLayout secondGroupPlus;

    ImageView bubbleOne;
    ImageView bubbleTwo;
    ImageView bubbleThree;
    ImageView bubbleFour;
    ImageView bubbleFive;
    ImageView bubbleSix;

    ImageView firstGroupPlusOne;
    ImageView firstGroupPlusTwo;
    ImageView firstGroupPlusThree;

    ImageView secondGroupPlusOne;
    ImageView secondGroupPlusTwo;
    ImageView secondGroupPlusThree;

    ImageView firstIconView;
    ImageView secondIconView;
    ImageView inLightView;
    /**
     * Denominator of the "done/total" text in cleanedCountText.
     */
    int totalCount;

    TextView saveMinutesText;
    private TextView saveMinutesUnitText;
    TextView saveHourText;
    TextView hourUnitText;
    TextView revealSaveMinutesText;
    private TextView revealSaveMinutesUnitText;
    TextView revealSaveHourText;
    TextView revealHourUnitText;
    TextView cleanedCountText;

    /**
     * groupTranslation is 40 dp converted to pixels; lightHeight and iconTranslationX are pixel
     * sizes read from dimension resources.
     */
    int groupTranslation;
    int lightHeight;
    int iconTranslationX;
    /**
     * 0 until addIcon shows its first icon; after that, the R.id of whichever of the two icon
     * views holds the current icon. onCleanFinished reads it and resetAnimations sets it back to
     * 0.
     */
    int currentIconId = 0;
    /**
     * Index into the array playIcons steps through; it is also the done count that path displays.
     */
    int iconIndex = 0;
    /**
     * Icons that have finished their exit animation on the addIcon path.
     */
    int cleanedCount;
    /**
     * 2 while the overlay is not attached (at first and after resetAnimations), 1 after show adds
     * it. Callbacks that would chain more animation stop when they see 2.
     */
    int state = 2;
    /**
     * Running total of minutes shown on screen and reported to the activity at the end.
     */
    int savedMinutes = 0;
    /**
     * The most recent pulse from startColorPulse. Each new pulse replaces it, so only the latest
     * can be cancelled from here.
     */
    ValueAnimator colorAnimator;
    /**
     * Ten filters: index i has saturation (10 − i) / 10, so index 0 is full colour and index 9 is
     * 0.1.
     */
    ColorMatrixColorFilter[] colorFilters;
    AnimatorSet bubbleSet;

    public BatteryCleanAnimator(BatterySaverDetailActivity activity, int totalCount) {
        this.activity = activity;
        this.totalCount = totalCount;

        handler = new Handler();
        lightHeight = activity.getResources().getDimensionPixelSize(R.dimen.battery_clean_light_height);
        iconTranslationX = activity.getResources().getDimensionPixelSize(R.dimen.battery_clean_icon_translation_x);
        groupTranslation = SystemInfo.dipToPixels(40);

        windowManager = (WindowManager) AppFramework.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent, so layout params on the XML root are not applied; the window
        // gets its params in show().
        rootView = LayoutInflater.from(activity).inflate(R.layout.battery_clean_layout, null);
        revealView = rootView.findViewById(R.id.clean_done_reveal_view);
        revealLayout = (ViewGroup) rootView.findViewById(R.id.reveal_layout);
        cleanLightView = ((RelativeLayout) rootView.findViewById(R.id.clean_light_view));
        backView = ((ImageView) rootView.findViewById(R.id.battery_clean_back));

        inLightView = (ImageView) rootView.findViewById(R.id.battery_clean_in_light);

        saveMinutesText = (TextView) rootView.findViewById(R.id.save_time_minutes);
        saveMinutesUnitText = (TextView) rootView.findViewById(R.id.save_time_minutes_unit);
        saveHourText = (TextView) rootView.findViewById(R.id.save_time_hour);
        hourUnitText = (TextView) rootView.findViewById(R.id.hour_unit);

        revealSaveMinutesText = (TextView) rootView.findViewById(R.id.reveal_save_time_minutes);
        revealSaveMinutesUnitText = (TextView) rootView.findViewById(R.id.reveal_save_time_minutes_unit);
        revealSaveHourText = (TextView) rootView.findViewById(R.id.reveal_save_time_hour);
        revealHourUnitText = (TextView) rootView.findViewById(R.id.reveal_hour_unit);


        inLightAnimator = AnimatorInflater.loadAnimator(activity, R.animator.in_light_anim);
        // The drawable on the out-light image must be Animatable or this cast throws.
        outLightAnimatable = (Animatable) ((ImageView) rootView.findViewById(R.id.battery_clean_out_light)).getDrawable();
        firstGroupPlus = (RelativeLayout) rootView.findViewById(R.id.first_group_plus);
        secondGroupPlus = (RelativeLayout) rootView.findViewById(R.id.second_group_plus);
        firstGroupPlusOne = (ImageView) firstGroupPlus.findViewById(R.id.first_group_plus_one);
        firstGroupPlusTwo = (ImageView) firstGroupPlus.findViewById(R.id.first_group_plus_two);
        firstGroupPlusThree = (ImageView) firstGroupPlus.findViewById(R.id.first_group_plus_three);
        secondGroupPlusOne = (ImageView) secondGroupPlus.findViewById(R.id.second_group_plus_one);
        secondGroupPlusTwo = (ImageView) secondGroupPlus.findViewById(R.id.second_group_plus_two);
        secondGroupPlusThree = (ImageView) secondGroupPlus.findViewById(R.id.second_group_plus_three);
        bubbleOne = (ImageView) rootView.findViewById(R.id.bubble_one);
        bubbleTwo = (ImageView) rootView.findViewById(R.id.bubble_two);
        bubbleThree = (ImageView) rootView.findViewById(R.id.bubble_three);
        bubbleFour = (ImageView) rootView.findViewById(R.id.bubble_four);
        bubbleFive = (ImageView) rootView.findViewById(R.id.bubble_five);
        bubbleSix = (ImageView) rootView.findViewById(R.id.bubble_six);
        firstIconView = (ImageView) rootView.findViewById(R.id.first_icon_image_view);
        secondIconView = (ImageView) rootView.findViewById(R.id.second_icon_image_view);
        cleanedCountText = (TextView) rootView.findViewById(R.id.cleaned_count);

        // create color filters for icon
        initColorFilters();
    }

    private void initColorFilters() {
        // One matrix is reused, with its saturation set again on each pass. For i = 3 the
        // saturation is (10 − 3) / 10 = 0.7.
        ColorMatrix cm = new ColorMatrix();
        colorFilters = new ColorMatrixColorFilter[10];
        for (int i = 0; i < 10; i++) {
            float value = (10 - i) / 10.0f;
            cm.setSaturation(value);
            colorFilters[i] = new ColorMatrixColorFilter(cm);
        }
    }

    static void pulseAlpha(View view) {
        // Alpha goes 0 → 0.5 in 500 ms and back to 0 in another 500 ms. Each call is therefore a
        // one-second blink that leaves the view transparent.
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 0, 0.5f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimation.start();
    }

    void animateGroupPlus() {

        // The group rises groupTranslation pixels from translation 0 over 1600 ms.
        // BatteryCleanAnimator$5 then raises the second group, and BatteryCleanAnimator$9 calls
        // back here, so the two alternate until state becomes 2. This group's three plus signs
        // blink at 0, 300 and 600 ms (BatteryCleanAnimator$6, $7 and $8).
        ObjectAnimator firstGroupPlusTranslationYAnimation = ObjectAnimator.ofFloat(firstGroupPlus, "translationY", 0, -groupTranslation);
        firstGroupPlusTranslationYAnimation.setDuration(1600);
        firstGroupPlusTranslationYAnimation.addListener(new BatteryCleanAnimator$5(this));
        firstGroupPlusTranslationYAnimation.start();
        handler.postDelayed(new BatteryCleanAnimator$6(this), 0);
        handler.postDelayed(new BatteryCleanAnimator$7(this), 300);
        handler.postDelayed(new BatteryCleanAnimator$8(this), 600);
    }

    /**
     * Lays the clean overlay over every window, as the power boost does (it stays over Settings
     * while apps are force-stopped), and fades it in; BatteryCleanAnimator$1 then starts the
     * lights, the plus signs and the bubbles. Without the overlay permission nothing is shown and
     * state stays 2.
     */
    final void show() {
        // The window type is TYPE_APPLICATION_OVERLAY from API 26 on and TYPE_PHONE before it.
        // Because it is not focusable and not touch-modal, the window leaves key input to other
        // windows and lets touches outside its bounds reach the windows behind. Keep-screen-on
        // holds the display awake while it is attached.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        try {
            windowManager.addView(rootView, params);
            // state becomes 1 only after addView succeeds. Since resetAnimations acts only when
            // state is not 2, it never removes a view that was not added.
            state = 1;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        // Fades the root in over 300 ms; BatteryCleanAnimator$1 runs when the fade ends.
        ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0, 1);
        appearAnimator.setDuration(300);
        appearAnimator.addListener(new BatteryCleanAnimator$1(this));
        appearAnimator.start();
    }

    /**
     * Memory clean (mode 1): the apps stop at once, so all their minutes count up while their
     * icons pass one after another (600 ms each); the reveal follows the last icon. Back cancels
     * the clean (BatteryCleanAnimator$16).
     */
    final void onAppCacheCleanStarted(int totalMinutes, Drawable[] icons) {
        // Replaces any earlier back listener with one that cancels the memory clean.
        backView.setOnClickListener(new BatteryCleanAnimator$16(this));
        savedMinutes = totalMinutes;
        // playIcons spends 350 + 250 = 600 ms per icon, so the counter reaches totalMinutes as the
        // last icon leaves; with 5 icons both take 3000 ms. icons must hold at least one drawable,
        // because playIcons reads icons[iconIndex] straight away.
        animateMinutes(0, totalMinutes, 600 * icons.length);
        firstIconView.setVisibility(View.VISIBLE);
        playIcons(icons);
    }

    /**
     * Force stop (mode 0) done: the last app's minutes are added and its icon leaves like the
     * others did (BatteryCleanAnimator$2), then the reveal plays.
     */
    final void onCleanFinished(int minutes) {
        // Stops the current icon's endless pulse; the cancel flag in startColorPulse keeps its end
        // action from running.
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        // Example: with 90 minutes saved and 15 added, the text counts from 1 h 30 to 1 h 45 over
        // 800 ms.
        animateMinutes(savedMinutes, savedMinutes + minutes, 800);
        savedMinutes += minutes;
        // currentIconId names the view holding the last icon; when it is 0 or the first id,
        // firstIconView is used.
        ImageView lastIconView = currentIconId == R.id.second_icon_image_view ? secondIconView : firstIconView;
        // A single 200 ms pulse greys the icon. Only if that pulse ends without being cancelled
        // does BatteryCleanAnimator$2 send the icon out and start the reveal.
        startColorPulse(lastIconView, 200, new BatteryCleanAnimator$2(this, lastIconView), false);
    }

    /**
     * The force stop ended early (cancelled or failed): the screen gets the minutes saved so far
     * and the overlay goes (BatteryCleanAnimator$19).
     */
    final void onCleanError() {
        // Posted rather than run inline, so the report and teardown happen on the handler's thread
        // after this call returns.
        handler.post(new BatteryCleanAnimator$19(this));
    }

    void resetAnimations() {
        // The state guard makes any second call a no-op, so removeView is not called twice when
        // more than one path leads here.
        if (state != 2) {
            if (inLightAnimator.isRunning()) {
                inLightAnimator.cancel();
            }
            if (outLightAnimatable.isRunning()) {
                outLightAnimatable.stop();
            }
            if (colorAnimator != null && colorAnimator.isRunning()) {
                colorAnimator.cancel();
            }
            if (bubbleSet != null && bubbleSet.isRunning()) {
                bubbleSet.cancel();
            }
            currentIconId = 0;
            // Drops every pending post on the shared handler: queued playIcons and addIcon steps,
            // plus-sign blinks and the delayed finish from BatteryCleanAnimator$16.
            handler.removeCallbacksAndMessages(null);
            windowManager.removeView(rootView);
            state = 2;
        }
    }

    void playRevealAnimation() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            revealLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Back is disabled and hidden so the reveal cannot be interrupted through it.
        backView.setClickable(false);
        backView.setVisibility(View.GONE);

        // Goes 1 → 1.3 over 200 ms and then back in reverse, a 400 ms bounce that
        // BatteryCleanAnimator$14 applies.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 1.3f);
        valueAnimator.setDuration(200);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setRepeatCount(1);
        valueAnimator.addUpdateListener(new BatteryCleanAnimator$14(this));
        valueAnimator.start();

        View saveTimeLayout = rootView.findViewById(R.id.clean_done_reveal_view_save_time_layout);
        RelativeLayout revealSaveTimeLayout = (RelativeLayout) rootView.findViewById(R.id.reveal_save_time_layout);

        // The circle is centred on the middle of the save-time layout: its position plus half its
        // size, with x and y in its parent's coordinates.
        Animator circularReveal = CircularRevealHelper.createCircularReveal(revealView,
                (int) (saveTimeLayout.getX()+saveTimeLayout.getWidth()/2),
                (int) (saveTimeLayout.getY()+saveTimeLayout.getHeight()/2),
                revealView.getHeight(), 1);
        circularReveal.setDuration(2000);
        circularReveal.addListener(new BatteryCleanAnimator$15(this));

        // Over the 2000 ms, PlateauInterpolator holds the reveal at 15% of its progress from 500
        // ms to 1500 ms before it completes. BatteryCleanAnimator$15 handles the reveal's start
        // and end.
        circularReveal.setInterpolator(new PlateauInterpolator());
        circularReveal.start();

        ObjectAnimator cleanLightViewAnimator = ObjectAnimator.ofFloat(cleanLightView, "alpha", 1, 0);
        cleanLightViewAnimator.setDuration(500);
        cleanLightViewAnimator.start();

        // The reveal copy of the saved time rises 20 dp and fades over 300 ms starting at 1700 ms,
        // so it ends at 2000 ms together with the reveal.
        ObjectAnimator saveTimeTranslationAnimator = ObjectAnimator.ofFloat(revealSaveTimeLayout, "translationY", 0, -SystemInfo.dipToPixels(20));
        ObjectAnimator saveTimeAlphaAnimator = ObjectAnimator.ofFloat(revealSaveTimeLayout, "alpha", 1, 0);
        AnimatorSet saveTimeAnimatorSet = new AnimatorSet();
        saveTimeAnimatorSet.playTogether(saveTimeAlphaAnimator, saveTimeTranslationAnimator);
        saveTimeAnimatorSet.setDuration(300);
        saveTimeAnimatorSet.setStartDelay(1700);
        saveTimeAnimatorSet.start();
    }

    /**
     * 处理分钟数的变化
     */
    final void animateMinutes(int oldMinutes, int newMinutes, int duration) {
        // Animates a float from oldMinutes to newMinutes at constant speed. Each frame truncates
        // the value to whole minutes and splits it into hours and minutes, writing both the normal
        // and the reveal text.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(oldMinutes, newMinutes);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                int minutes = (int) (float) animation.getAnimatedValue();
                // Example: 135 minutes gives hours = 2 and shows 2 with 15 minutes. Below 60 the
                // hour views are hidden and only minutes show.
                int hours = minutes / 60;
                if (hours > 0) {
                    // 显示小时的TextView显示
                    revealSaveHourText.setVisibility(View.VISIBLE);
                    revealHourUnitText.setVisibility(View.VISIBLE);

                    revealSaveHourText.setText(String.valueOf(hours));
                    saveHourText.setVisibility(View.VISIBLE);
                    hourUnitText.setVisibility(View.VISIBLE);
                    saveHourText.setText(String.valueOf(hours));
                } else {
                    // 不显示小时的TextView不显示
                    revealSaveHourText.setVisibility(View.GONE);
                    revealHourUnitText.setVisibility(View.GONE);

                    saveHourText.setVisibility(View.GONE);
                    hourUnitText.setVisibility(View.GONE);
                }
                minutes %= 60;
                saveMinutesText.setText(String.valueOf(minutes));
                revealSaveMinutesText.setText(String.valueOf(minutes));
            }
        });
        valueAnimator.start();
    }

    final void addIcon(Drawable icon, int minutes) {

        // currentIconId 0 marks the first call. That call sets back to cancel the accessibility
        // clean, zeroes savedMinutes and cleanedCount, and shows the icon with an endless 120 ms
        // pulse. It does not use minutes. Every later call adds its minutes while the previous
        // icon leaves, and onCleanFinished adds the last amount.
        if (currentIconId == 0) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccessibilityCleaner.CleanerHolder.getInstance().cancel();
                    Analytics.logEventWithKeyValues("Battery_CleanPage_Disappear", "DisappearWay", "Softback");
                }
            });
            savedMinutes = 0;
            firstIconView.setImageDrawable(icon);
            firstIconView.setVisibility(View.VISIBLE);
            startColorPulse(firstIconView, 120, null, true);
            currentIconId = R.id.first_icon_image_view;
            cleanedCount = 0;
            cleanedCountText.setText(cleanedCount + "/" + totalCount);
        } else {
            // Stops the current icon's endless pulse. A 200 ms one-shot pulse follows, and the
            // swap below starts only when that pulse ends without being cancelled.
            if (colorAnimator != null) {
                colorAnimator.cancel();
            }

            // Example: with savedMinutes 30 and minutes 12, the text counts from 30 to 42 over 800
            // ms.
            int oldMinutes = savedMinutes;
            int newMinutes = savedMinutes + minutes;
            animateMinutes(oldMinutes, newMinutes, 800);
            savedMinutes = newMinutes;
            // The two icon views take turns: the view holding the current icon leaves to the left
            // and the other enters with the new icon. currentIconId therefore flips between the
            // two ids on each call.
            switch (currentIconId) {
                case R.id.first_icon_image_view:
                    startColorPulse(firstIconView, 200, new Runnable() {
                        @Override
                        public void run() {
                            // Exit: the icon fades and moves left 1.7 × iconTranslationX pixels
                            // over 270 ms; the done count rises when the move ends.
                            final ObjectAnimator firstAnimatorTwo = ObjectAnimator.ofFloat(firstIconView, "alpha", 1, 0);
                            ObjectAnimator firstAnimatorThree = ObjectAnimator.ofFloat(firstIconView, "translationX", 0, -iconTranslationX * 1.7f);

                            firstAnimatorThree.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    cleanedCount++;
                                    cleanedCountText.setText(cleanedCount + "/" + totalCount);
                                }
                            });
                            final AnimatorSet firstAnimatorSet = new AnimatorSet();
                            firstAnimatorSet.setDuration(270);
                            firstAnimatorSet.playTogether(firstAnimatorTwo, firstAnimatorThree);
                            firstAnimatorSet.start();
                            // 100 ms after the exit starts, the other view enters from 1.7 ×
                            // iconTranslationX pixels to the right. Once it is in, the old view
                            // gets full colour again and the new one starts its endless pulse.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    secondIconView.setImageDrawable(icon);
                                    secondIconView.setVisibility(View.VISIBLE);
                                    currentIconId = R.id.second_icon_image_view;

                                    ObjectAnimator secondAnimatorOne = ObjectAnimator.ofFloat(secondIconView, "alpha", 0, 1);
                                    ObjectAnimator secondAnimatorTwo = ObjectAnimator.ofFloat(secondIconView, "translationX", iconTranslationX * 1.7f, 0);

                                    AnimatorSet secondAnimatorSet = new AnimatorSet();
                                    secondAnimatorSet.setDuration(270);
                                    secondAnimatorSet.playTogether(secondAnimatorOne, secondAnimatorTwo);
                                    secondAnimatorSet.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            firstIconView.setColorFilter(colorFilters[0]);
                                            startColorPulse(secondIconView, 120, null, true);
                                        }
                                    });
                                    secondAnimatorSet.start();
                                }
                            }, 100);
                        }
                    }, false);
                    break;
                case R.id.second_icon_image_view:
                    startColorPulse(secondIconView, 200, new Runnable() {
                        @Override
                        public void run() {

                            // The new icon is set while firstIconView is still transparent from
                            // its own earlier exit, and it slides in 100 ms later.
                            firstIconView.setImageDrawable(icon);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    firstIconView.setVisibility(View.VISIBLE);
                                    currentIconId = R.id.first_icon_image_view;

                                    ObjectAnimator firstAnimatorOne = ObjectAnimator.ofFloat(firstIconView, "alpha", 0, 1);
                                    ObjectAnimator firstAnimatorTwo = ObjectAnimator.ofFloat(firstIconView, "translationX", iconTranslationX * 1.7f, 0);

                                    AnimatorSet firstAnimatorSet = new AnimatorSet();
                                    firstAnimatorSet.setDuration(270);
                                    firstAnimatorSet.playTogether(firstAnimatorOne, firstAnimatorTwo);
                                    firstAnimatorSet.start();
                                }
                            }, 100);
                            ObjectAnimator secondAnimatorTwo = ObjectAnimator.ofFloat(secondIconView, "alpha", 1, 0);
                            ObjectAnimator secondAnimatorThree = ObjectAnimator.ofFloat(secondIconView, "translationX", 0, -iconTranslationX * 1.7f);
                            secondAnimatorThree.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    cleanedCount++;
                                    cleanedCountText.setText(cleanedCount + "/" + totalCount);
                                }
                            });
                            AnimatorSet secondAnimatorSet = new AnimatorSet();
                            secondAnimatorSet.setDuration(270);
                            secondAnimatorSet.playTogether(secondAnimatorTwo, secondAnimatorThree);
                            // Once the second view is out, it gets full colour, and the first
                            // view, now holding the new icon, starts the endless pulse.
                            secondAnimatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    secondIconView.setColorFilter(colorFilters[0]);
                                    startColorPulse(firstIconView, 120, null, true);
                                }
                            });
                            secondAnimatorSet.start();
                        }
                    }, false);
                    break;
                // currentIconId only ever holds 0 or one of the two icon ids, and 0 is handled
                // above, so nothing reaches here.
                default:
                    break;
            }
        }
    }

    final void startColorPulse(final ImageView view, final int duration, final Runnable onFinish, boolean inLightAnim) {
        // With a null view nothing happens: colorAnimator keeps its old value and onFinish never
        // runs.
        if (view != null) {
            // The float 0 → 9 is truncated to a filter index, so saturation falls from 1.0 to 0.1,
            // and a one-shot pulse ends on index 9 with the icon grey. With inLightAnim set, the
            // value runs back and forth forever, one leg per duration.
            colorAnimator = ValueAnimator.ofFloat(0, 9);
            colorAnimator.setDuration(duration);
            colorAnimator.setRepeatCount(inLightAnim ? ValueAnimator.INFINITE : 0); // 是否重复
            colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    view.setColorFilter(colorFilters[(int) value]);
                }
            });
            colorAnimator.addListener(new AnimatorListenerAdapter() {
                // The flag is kept per pulse because cancel() also calls onAnimationEnd; without
                // it, a cancelled pulse would still run onFinish. An endless pulse only ends
                // through cancel, so its onFinish never runs.
                boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (onFinish != null && !cancelled) {
                        onFinish.run();
                    }
                }
            });
            colorAnimator.start();
        }
    }

    final void playIcons(final Drawable icons[]) {

        // Only the first pass writes the "0/total" start text; later passes update it as each icon
        // leaves.
        if (iconIndex == 0) {
            cleanedCountText.setText(iconIndex + "/" + totalCount);
        }

        // 先展示第一张
        ObjectAnimator englargeOne = ObjectAnimator.ofFloat(firstIconView, "alpha", 0, 1);
        ObjectAnimator englargeTwo = ObjectAnimator.ofFloat(firstIconView, "translationX", iconTranslationX, 0);
        AnimatorSet englargeSet = new AnimatorSet();
        englargeSet.setDuration(250);
        englargeSet.setInterpolator(new LinearInterpolator());
        englargeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                firstIconView.setImageDrawable(icons[iconIndex]);
            }
        });
        englargeSet.playTogether(englargeOne, englargeTwo);
        englargeSet.start();

        // 0.35s之后开始缩小
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator reduceOne = ObjectAnimator.ofFloat(firstIconView, "alpha", 1, 0);
                ObjectAnimator reduceTwo = ObjectAnimator.ofFloat(firstIconView, "translationX", 0, -iconTranslationX);
                AnimatorSet reduceSet = new AnimatorSet();
                reduceSet.setDuration(250);
                reduceSet.setInterpolator(new LinearInterpolator());
                reduceSet.playTogether(reduceOne, reduceTwo);
                reduceSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After resetAnimations, state is 2 and the chain stops here.
                        if (state == 2) {
                            return;
                        }
                        iconIndex++;
                        cleanedCountText.setText(iconIndex+"/"+totalCount);
                        // When iconIndex reaches icons.length, the reveal starts 50 ms later;
                        // otherwise the next icon enters. Example with 3 icons: after the third
                        // exit iconIndex is 3 and the reveal runs at about 3 × 600 + 50 = 1850 ms.
                        if (iconIndex == icons.length) { // 所有图标清理完毕
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playRevealAnimation();
                                }
                            }, 50);
                        } else {
                            playIcons(icons); // 递归
                        }
                    }
                });
                reduceSet.start();
            }
        }, 350);
    }

    /**
     * Progress curve for the circular reveal. It rises along a half-cosine from 0 to plateauLevel
     * over the first riseLength of the time, holds flat, then climbs along a half-cosine from
     * plateauLevel to 1 over the last fallLength. Example: x = 0.125 gives 0.15 × (1 + cos 1.5π) /
     * 2 = 0.075, and x = 0.5 gives 0.15.
     */
    private final class PlateauInterpolator implements Interpolator {
        private float riseLength = 0.25f;
        private float fallLength = 0.25f;
        private float plateauLevel = 0.15f;

        @Override
        public float getInterpolation(float x) {
            float y;
            if (x < riseLength) {
                y = (float) (plateauLevel * (1 + Math.cos((x * 1 / riseLength + 1) * Math.PI)) / 2);
            } else if (x < (1 - fallLength)) {
                y = plateauLevel;
            } else {
                // At x = 0.75 the cosine argument is π, which gives plateauLevel, so the curve
                // joins the hold without a jump; at x = 1 the argument is 2π, which gives 1.
                y = (float) (plateauLevel + (1 - plateauLevel) * (1 + Math.cos(((x - 1) * 1 / fallLength + 2) * Math.PI)) / 2);
            }
            return y;
        }
    }
}
