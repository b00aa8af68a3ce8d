/*
 * Shows a dialog-style promotion screen for a charging feature, with its texts taken from intent
 * extras and remote config. onCreate fades in the label block, then starts a flash-circle
 * animation. When that circle finishes, its callback runs two chained stages: the label moves and
 * the subtitle fades out, and then the background slides while the top, icon and bottom containers
 * appear. Only after the second stage ends does the action button start flashing. Clicking the
 * button turns the charging-screen setting on, closes the screen, shows a toast and logs an event.
 * onDestroy clears the button's flashing flag.
 */
package com.bridazo.test.module.promote.promotescreen.done;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.app.analytics.Analytics;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.StatusBarHelper;
import com.bridazo.test.module.promote.view.FlashCircleView;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.view.FlashButton;

public class PromoteChargingActivity extends BaseDialogActivity {

    /**
     * Held in a field because the end of the entry animation and onDestroy both reach the button
     * outside onCreate.
     */
    private FlashButton chargingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_charging);

        int color = android.support.v4.content.ContextCompat.getColor(this,
                R.color.promote_screen_statue_bg);
        StatusBarHelper.setStatusBarColor(this, color);

        Toolbar toolbar = (Toolbar) findViewById(R.id.promote_charging_toolbar);
        // getStringExtra returns null when the extra is missing, so the toolbar title would be
        // empty.
        toolbar.setTitle(getIntent().getStringExtra("EXTRA_KEY_TOOLBAR_TITLE"));
        setSupportActionBar(toolbar);
        // The action bar is read back through the delegate and null-checked before the up arrow is
        // enabled.
        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.promote_charging_title)).setText(
                com.tormerio.commons.config.RemoteConfig.getString("Application", "Modules", "Promote", "ChargingTextTitle")
        );

        ((TextView) findViewById(R.id.promote_charging_content)).setText(
                com.tormerio.commons.config.RemoteConfig.getString("Application", "Modules", "Promote", "ChargingTextBody")
        );

        ((TextView) findViewById(R.id.promote_charging_tip)).setText(
                com.tormerio.commons.config.RemoteConfig.getString("Application", "Modules", "Promote", "ChargingTextAdReminder")
        );

        ((TextView) findViewById(R.id.promote_charging_label_title)).setText(
                getIntent().getStringExtra("EXTRA_KEY_LABEL_TITLE")
        );

        // Declared final because the flash-circle callback later fades this view out.
        final TextView subtitleView = (TextView) findViewById(R.id.promote_charging_label_sub_tile);
        subtitleView.setText(
                getIntent().getStringExtra("EXTRA_KEY_LABEL_SUBTITLE")
        );

        final View labelContainer = findViewById(R.id.promote_charging_label_container);
        // The label container starts 50 px below its place and slides up to 0 while fading in.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(
                labelContainer, "translationY", new float[] {
                        50f,
                        0f
                }
        );
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(
                labelContainer, "alpha", new float[] { 0, 1f }
        );
        AnimatorSet animatorSet = new AnimatorSet();
        // Both animators run for 600 ms after a 600 ms delay, so the label is fully in place about
        // 1200 ms after onCreate.
        animatorSet.setDuration(600);
        animatorSet.playTogether(alphaAnim, transAnim);
        animatorSet.setStartDelay(600);
        animatorSet.start();

        chargingButton = (FlashButton) findViewById(R.id.promote_charging_button);

        chargingButton.setText(com.tormerio.commons.config.RemoteConfig.getString("Application",
                "Modules",
                "Promote",
                "ChargingTextButton"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            chargingButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            chargingButton.setTypeface(Typeface.SANS_SERIF);
        }
        // Only the repeat count is set here; the flashing itself starts at the end of the second
        // entry stage.
        chargingButton.setRepeatCount(10);

        chargingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Passes 5 as the third argument; the splash screen makes the same call with 4.
                SettingProvider.setChargingScreenSwitch(com.tormerio.app.framework.AppFramework.getContext(), true, 5);
                finish();
                // The toast uses the application context, not this activity, which has just been
                // asked to finish.
                Toast.makeText(com.tormerio.app.framework.AppFramework.getContext(), getString(R.string.promote_charging_toast_content), Toast.LENGTH_LONG).show();
                Analytics.logEvent("DonePage_FullCharging_Clicked");
            }
        });
        // Enter Animation
        final FlashCircleView flashCircle = (FlashCircleView) findViewById(R.id.promote_charging_flash_circle);
        // Uses the same 600 ms delay as the label fade-in above, so both start together.
        flashCircle.setAnimDelay(600);
        flashCircle.setAnimationListener(new FlashCircleView.AnimationListener() {
            @Override
            public final void onAnimationFinished() {
                // Everything below runs only once the circle animation reports that it has
                // finished.
                flashCircle.setVisibility(View.GONE);
                // first part
                final float translationY = getResources().getDimensionPixelSize(R.dimen.promote_screen_label_margin_top_end)
                        - getResources().getDimensionPixelSize(R.dimen.promote_screen_label_margin_top_start);
                // translationY is the end margin minus the start margin. For example, a start of
                // 120 px and an end of 40 px gives -80, which moves the label up 80 px.
                ObjectAnimator labelContainerTranY = ObjectAnimator.ofFloat(
                        labelContainer,
                        "translationY",
                        0, translationY
                );
                ObjectAnimator subTitleAlpha = ObjectAnimator.ofFloat(
                        subtitleView,
                        "alpha", 1, 0
                );
                AnimatorSet firstPartAnimationSet = new AnimatorSet();
                firstPartAnimationSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                firstPartAnimationSet.setDuration(200);
                firstPartAnimationSet.playTogether(subTitleAlpha, labelContainerTranY);
                // Starts 120 ms after the circle finishes and runs 200 ms, so this stage ends at
                // about 320 ms.
                firstPartAnimationSet.setStartDelay(120);
                firstPartAnimationSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // onAnimationEnd also fires when the set is cancelled, so these lines pin
                        // the label offset and subtitle alpha to their final values in either
                        // case.
                        labelContainer.setTranslationY(translationY);
                        subtitleView.setAlpha(0);
                    }
                });
                firstPartAnimationSet.start();


                // second part
                final View topContainer = findViewById(R.id.promote_charging_content_top_container);
                final View bottomContainer = findViewById(R.id.promote_charging_bottom_container);
                final View iconContainer = findViewById(R.id.promote_charging_icon_container);

                View bgContainer = findViewById(R.id.promote_charging_entrance_bg);
                // Heights are read now, after layout, so they are real sizes. For example, a
                // bottom container of 400 px and an icon container of 161 px give -400 + 80 =
                // -320, because of integer division.
                ObjectAnimator bgContainerTranAnim = ObjectAnimator.ofFloat(bgContainer, "translationY",
                        0, -bottomContainer.getHeight() + iconContainer.getHeight() / 2);
                bgContainerTranAnim.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                // This 280 ms matches the 280 ms start delay of the set below, so the containers
                // begin appearing just as the background stops moving.
                bgContainerTranAnim.setDuration(280);
                bgContainerTranAnim.start();

                // The top container rises 90 px into place while it fades in.
                float distance = 90f;
                ObjectAnimator topContainerTranAnim = ObjectAnimator.ofFloat(
                        topContainer, "translationY",
                        distance, 0
                );

                ObjectAnimator topContainerAlphaAnim = ObjectAnimator.ofFloat(
                        topContainer, "alpha",
                        0f, 1f
                );

                // The icon container grows from 30 % to full size in both axes and fades in at the
                // same time.
                ObjectAnimator iconContainerScaleXAnim = ObjectAnimator.ofFloat(
                        iconContainer, "scaleX",
                        0.3f, 1f
                );
                ObjectAnimator iconContainerScaleYAnim = ObjectAnimator.ofFloat(
                        iconContainer, "scaleY",
                        0.3f, 1f
                );
                ObjectAnimator iconContainerAlphaAnim = ObjectAnimator.ofFloat(
                        iconContainer, "alpha",
                        0f, 1f
                );

                ObjectAnimator bottomContainerAlphaAnim = ObjectAnimator.ofFloat(
                        bottomContainer, "alpha",
                        0f, 1f
                );

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new LinearOutSlowInInterpolator());
                animatorSet.setDuration(200);
                // All six animators share the 200 ms duration and the decelerating interpolator.
                animatorSet.playTogether(topContainerTranAnim, topContainerAlphaAnim,
                        iconContainerScaleXAnim, iconContainerScaleYAnim, iconContainerAlphaAnim, bottomContainerAlphaAnim);
                animatorSet.setStartDelay(280);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Forces the final transform and alpha values even if the set was
                        // cancelled partway.
                        topContainer.setTranslationY(0);
                        topContainer.setAlpha(1f);

                        iconContainer.setScaleX(1f);
                        iconContainer.setScaleY(1f);
                        iconContainer.setAlpha(1f);

                        bottomContainer.setAlpha(1f);

                        // Flashing starts only after every container is fully visible.
                        chargingButton.startFlash();
                    }
                });
                animatorSet.start();
            }
        });
        // The delay and the finish listener are both set before this call, so the chained stages
        // above follow the circle.
        flashCircle.startFlashAnimation();

        // Logged on each onCreate, so the event repeats if the activity is recreated.
        Analytics.logEvent("DonePage_FullCharging_Viewed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The button is null only if onCreate stopped before it was looked up.
        if (chargingButton != null) {
            chargingButton.flashing = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent, and returns
        // true to consume the event.
        if (item.getItemId() == android.R.id.home) { // back button in toolbar
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
