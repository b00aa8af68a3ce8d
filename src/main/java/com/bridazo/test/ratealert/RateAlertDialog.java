/*
 * Builds a rating prompt that shows a title and message, a button that opens this app's store
 * listing and a button that just closes the prompt, and plays a one-time demonstration animation
 * over five stars. onCreate finds every view, then posts the animation 160 ms later through the
 * hand view, so layout positions are known by the time the hand's path is computed. The hand rises
 * onto the first star, sweeps to the fifth and does a short press; during the sweep the shared
 * handler starts each star's bounce and fill 240 ms apart. Dismissing clears those handler
 * callbacks and releases each star's cached bitmap.
 */
package com.bridazo.test.ratealert;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.util.StoreUtils;
import com.tormerio.commons.storage.LocalStorage;
import com.bridazo.test.R;
import com.bridazo.test.common.SystemInfo;
import com.bridazo.test.module.appprotect.AppLockProvider;

public final class RateAlertDialog extends AlertDialog {

    /**
     * Vertical offset of the hand in pixels: where the first leg stops, and half the rise of the
     * sweep.
     */
    private static final int handOffset = SystemInfo.dipToPixels(5);

    /**
     * Extra pixels added to the hand's final X, so it ends slightly right of the fifth star's
     * center.
     */
    private static final int handEndPadding = SystemInfo.dipToPixels(6);

    /**
     * Height each star layout rises before its bounce reverses.
     */
    private static final int bounceOffset = SystemInfo.dipToPixels(10);

    private ImageView handView;

    private TextView rateLaterButton, giveFiveStarButton;

    private String titleText, messageText;

    private TextView titleView, messageView;

    private RelativeLayout starLayout, firstStarLayout, secondStarLayout, thirdStarLayout, fourthStarLayout, fifthStarLayout;

    private ImageView firstStarLineView, secondStarLineView, thirdStarLineView, fourthStarLineView, fifthStarLineView;

    /**
     * Each position has a full star and a half star; both get startAnimation at the same moment
     * and both are released on dismiss.
     */
    private RateAlertStar firstStar, firstHalfStar, secondStar, secondHalfStar, thirdStar, thirdHalfStar, fourthStar, fourthHalfStar, fifthStar, fifthHalfStar;

    /**
     * Holds only the five staggered star callbacks, so onDismiss can drop all of them with one
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();

    /**
     * Title and message are only stored here, because the text views exist only after
     * setContentView in onCreate.
     */
    public RateAlertDialog(Context context, String title, String message) {
        super(context);
        titleText = title;
        messageText = message;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rate_alert_dialog_layout);
        // Only touches outside the dialog stop dismissing it; this call does not change whether
        // other cancel paths still close it.
        setCanceledOnTouchOutside(false);

        giveFiveStarButton = (TextView) findViewById(R.id.give_5_star);
        giveFiveStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click with the stored show count as a string; the count is 0 when the
                // key has never been written.
                Analytics.logEventWithKeyValues("RateAlert_5_Clicked", "Times",
                        String.valueOf(LocalStorage.getInstance(AppFramework.getContext(), "optimizer_rate_alert").getInt("PREF_KEY_RATE_ALERT_SHOW_TIMES", 0)));
                
                // Hands the store app's package name to AppLockProvider before the store is
                // opened, so that call comes first.
                AppLockProvider.setOnceIgnoreAppPackageName("com.android.vending");

                // Opens the listing for this app's own package; the dismiss that follows runs the
                // cleanup listener below.
                StoreUtils.openAppStore(AppFramework.getContext().getPackageName());
                dismiss();
            }
        });

        rateLaterButton = (TextView) findViewById(R.id.rate_alert_later);
        rateLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without logging or storing anything.
                dismiss();
            }
        });

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(titleText);

        messageView = (TextView) findViewById(R.id.alert_message);
        messageView.setText(messageText);

        starLayout = (RelativeLayout) findViewById(R.id.star_layout);
        // Loaded through the compat vector loader, so the background comes from a vector resource.
        starLayout.setBackgroundDrawable(VectorDrawableCompat.create(getContext().getResources(),
                R.drawable.star_layout_background, null));

        firstStarLayout = (RelativeLayout) findViewById(R.id.first_star_layout);
        firstStar = (RateAlertStar) findViewById(R.id.first_star);
        firstHalfStar = (RateAlertStar) findViewById(R.id.first_half_star);
        firstStarLineView = (ImageView) findViewById(R.id.first_star_line_view);
        secondStarLayout = (RelativeLayout) findViewById(R.id.second_star_layout);
        secondStar = (RateAlertStar) findViewById(R.id.second_star);
        secondHalfStar = (RateAlertStar) findViewById(R.id.second_half_star);
        secondStarLineView = (ImageView) findViewById(R.id.second_star_line_view);
        thirdStarLayout = (RelativeLayout) findViewById(R.id.third_star_layout);
        thirdStar = (RateAlertStar) findViewById(R.id.third_star);
        thirdHalfStar = (RateAlertStar) findViewById(R.id.third_half_star);
        thirdStarLineView = (ImageView) findViewById(R.id.third_star_line_view);
        // The fourth position's resource ids are spelled "forth" and must match the layout as
        // written.
        fourthStarLayout = (RelativeLayout) findViewById(R.id.forth_star_layout);
        fourthStar = (RateAlertStar) findViewById(R.id.forth_star);
        fourthHalfStar = (RateAlertStar) findViewById(R.id.forth_half_star);
        fourthStarLineView = (ImageView) findViewById(R.id.forth_star_line_view);
        fifthStarLayout = (RelativeLayout) findViewById(R.id.fifth_star_layout);
        fifthStar = (RateAlertStar) findViewById(R.id.fifth_star);
        fifthHalfStar = (RateAlertStar) findViewById(R.id.fifth_half_star);
        fifthStarLineView = (ImageView) findViewById(R.id.fifth_star_line_view);

        handView = (ImageView) findViewById(R.id.rate_alert_hand);
        // Delayed by 160 ms on the UI thread so the star layouts and the hand already have X
        // positions and widths when the path below is computed.
        handView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //First star layout position
                float x1 = firstStarLayout.getX() + firstStarLayout.getWidth() / 2 - handView.getWidth() / 2;
                // x1 centers the hand over the first star: its X plus half its width minus half
                // the hand's width (integer halves), e.g. X 40, width 60, hand 30 gives 40 + 30 -
                // 15 = 55; y1 starts the hand one hand-height below its resting line.
                float y1 = handView.getHeight();
                float x2 = x1;
                float y2 = handOffset;
                // Translation X goes from 0, the hand's laid-out position, to that centered value
                // while Y rises to handOffset.
                ObjectAnimator xAnimator = ObjectAnimator.ofFloat(handView, "TranslationX", 0, x2);
                ObjectAnimator yAnimator = ObjectAnimator.ofFloat(handView, "TranslationY", y1, y2);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(xAnimator, yAnimator);
                // First leg lasts 280 ms at constant speed; its end listener starts the sweep.
                animatorSet.setDuration(280);
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The hand is made visible only when this first leg actually begins.
                        handView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        //Move the hand from the first star to the fifth star
                        float x1 = firstStarLayout.getX() + firstStarLayout.getWidth() / 2 - handView.getWidth() / 2;
                        // x2 centers over the fifth star the same way, then adds handEndPadding.
                        float x2 = fifthStarLayout.getX() + fifthStarLayout.getWidth() / 2 - handView.getWidth() / 2 + handEndPadding;
                        float y2 = -handOffset;
                        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(handView, "TranslationX", x1, x2);
                        // With y2 equal to minus handOffset, -y2 is plus handOffset, so Y starts
                        // where the first leg stopped and rises by twice handOffset, e.g. 5 dp
                        // down to 5 dp up.
                        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(handView, "TranslationY", -y2, y2);

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(xAnimator, yAnimator);
                        // Sweep lasts 1000 ms; no interpolator is set here, unlike the other two
                        // legs.
                        animatorSet.setDuration(1000);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Press effect: scale to 0.9 and back, since REVERSE with one
                                // repeat plays each 180 ms pass twice, 360 ms in all.
                                ObjectAnimator xScaleAnimator = ObjectAnimator.ofFloat(handView, "scaleX", 1, 0.9f);
                                ObjectAnimator yScaleAnimator = ObjectAnimator.ofFloat(handView, "scaleY", 1, 0.9f);
                                xScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                xScaleAnimator.setRepeatCount(1);
                                yScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
                                yScaleAnimator.setRepeatCount(1);

                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.playTogether(xScaleAnimator, yScaleAnimator);
                                animatorSet.setDuration(180);
                                animatorSet.setInterpolator(new LinearInterpolator());
                                animatorSet.start();
                            }
                        });
                        animatorSet.start();

                        // Star delays count from the start of the sweep, not its end: 0, 240, 480,
                        // 720 and 960 ms, so the fifth star begins 40 ms before the 1000 ms sweep
                        // finishes and the stars follow the hand across.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Bounce rises by bounceOffset and returns, 240 ms each way, so
                                // each bounce overlaps the start of the next star's.
                                ObjectAnimator animator = ObjectAnimator.ofFloat(firstStarLayout, "TranslationY", 0, -bounceOffset);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.setDuration(240);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.start();
                                // Starts the fill reveal on both star views and the line drawable;
                                // the cast requires that line view's drawable to be Animatable or
                                // it throws.
                                firstStar.startAnimation();
                                firstHalfStar.startAnimation();
                                ((Animatable) firstStarLineView.getDrawable()).start();
                            }
                        }, 0);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ObjectAnimator animator = ObjectAnimator.ofFloat(secondStarLayout, "TranslationY", 0, -bounceOffset);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.setDuration(240);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.start();
                                secondStar.startAnimation();
                                secondHalfStar.startAnimation();
                                ((Animatable) secondStarLineView.getDrawable()).start();
                            }
                        }, 240);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ObjectAnimator animator = ObjectAnimator.ofFloat(thirdStarLayout, "TranslationY", 0, -bounceOffset);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.setDuration(240);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.start();
                                thirdStar.startAnimation();
                                thirdHalfStar.startAnimation();
                                ((Animatable) thirdStarLineView.getDrawable()).start();
                            }
                        }, 480);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ObjectAnimator animator = ObjectAnimator.ofFloat(fourthStarLayout, "TranslationY", 0, -bounceOffset);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.setDuration(240);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.start();
                                fourthStar.startAnimation();
                                fourthHalfStar.startAnimation();
                                ((Animatable) fourthStarLineView.getDrawable()).start();
                            }
                        }, 720);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ObjectAnimator animator = ObjectAnimator.ofFloat(fifthStarLayout, "TranslationY", 0, -bounceOffset);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(1);
                                animator.setDuration(240);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.start();
                                fifthStar.startAnimation();
                                fifthHalfStar.startAnimation();
                                ((Animatable) fifthStarLineView.getDrawable()).start();
                            }
                        }, 960);
                    }
                });
                // Starts the first leg; everything after it hangs off its end listener.
                animatorSet.start();
            }
        }, 160);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops star callbacks still pending so none runs after the dialog closes.
                handler.removeCallbacksAndMessages(null);
                // Null checks cover ids absent from the layout, where findViewById returned null.
                if (firstStar != null) {
                    firstStar.releaseBitmap();
                }
                if (firstHalfStar != null) {
                    firstHalfStar.releaseBitmap();
                }
                if (secondStar != null) {
                    secondStar.releaseBitmap();
                }
                if (secondHalfStar != null) {
                    secondHalfStar.releaseBitmap();
                }
                if (thirdStar != null) {
                    thirdStar.releaseBitmap();
                }
                if (thirdHalfStar != null) {
                    thirdHalfStar.releaseBitmap();
                }
                if (fourthStar != null) {
                    fourthStar.releaseBitmap();
                }
                if (fourthHalfStar != null) {
                    fourthHalfStar.releaseBitmap();
                }
                if (fifthStar != null) {
                    fifthStar.releaseBitmap();
                }
                if (fifthHalfStar != null) {
                    fifthHalfStar.releaseBitmap();
                }
            }
        });
    }
}
