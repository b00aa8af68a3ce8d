/*
 * Cooling screen that plays a timed animation sequence while the selected apps are cleaned, then
 * hands off to a promotion or result list screen. onCreate starts a 225 ms entrance animator; when
 * it ends, CpuCooldownActivity$3 launches snow, circle, icon and falling-snow animations plus the
 * clean. A later circle callback runs fadeOutGrowingSnow and revealAnimation, and the reveal's end
 * calls showResultAndFinish. The EXTRA_KEY_SELECTED_APP_LIST extra feeds the count, the icons and
 * the clean. isStarted gates each late step, and isScanFinished lets onStart finish the flow after
 * a return.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleanManager;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.DeviceUtils;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.module.cpucooler.view.CpuCooldownCircleView;
import com.bridazo.test.module.cpucooler.view.SnowView;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.bridazo.test.view.reveal.CircularRevealHelper;

import java.util.ArrayList;
import java.util.List;

public class CpuCooldownActivity extends BaseDialogActivity {
    // 下落雪花动画持续时间
    static final long[] snowDurations = {960L, 1120L, 1280L};
    // 下落雪花透明度峰值
    static final float[] snowPeakAlphaIn = {0.6F, 0.3F, 0.3F};
    /**
     * Alpha each flake has at the end of its fade-in and at the start of its fade-out; equal
     * values make the middle phase a flat hold.
     */
    static final float[] snowPeakAlphaOut = {0.6F, 0.3F, 0.3F};
    /**
     * Per-flake end of the fade-in, in ms of play time.
     */
    static final long[] fadeInEndTimes = {280L, 320L, 360L};
    /**
     * Per-flake start of the fade-out; it equals fadeInEndTimes for flakes 0 and 1, so those start
     * fading as soon as they peak.
     */
    static final long[] fadeOutStartTimes = {280L, 320L, 480L};
    // 下落雪花旋转角度
    static final float[] snowRotationSpeeds = {100.0F, 90.0F, 138.0F};
    /**
     * Starting angle in degrees; snowRotationSpeeds adds degrees per unit of progress, so flake 0
     * turns from 200 to 300.
     */
    static final float[] snowStartRotations = {200.0F, 200.0F, 0.0F};

    /**
     * Height below the status bar; falling-snow start and end heights are fractions of it.
     */
    final int displayHeight = DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight();
    final int displayWidth = DisplayUtils.getScreenWidth();

    /**
     * True between onStart and onStop; the reveal stage and its end listener check it before going
     * on.
     */
    boolean isStarted = false;
    /**
     * Set by CpuCooldownActivity$1 when cleaning finishes; onStart reads it to show the result.
     */
    boolean isScanFinished = false;

    SnowView growingSnowView;
    CpuCooldownCircleView circleView;
    LinearLayout appIconLayout;
    RelativeLayout growingSnowLayout;
    TextView closeAppHintView;
    TextView closedAppCountView;
    TextView closedAppHintView;
    View popBallContainer;
    View popDescriptionLayout;
    View revealLayout;
    Toolbar toolbar;
    private Toolbar popToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooldown);
        growingSnowView = (SnowView) findViewById(R.id.growing_snow_view);
        circleView = (CpuCooldownCircleView) findViewById(R.id.circle_view);
        appIconLayout = (LinearLayout) findViewById(R.id.app_icon_layout);
        growingSnowLayout = (RelativeLayout) findViewById(R.id.growing_snow_layout);
        closeAppHintView = (TextView) findViewById(R.id.tv_closeapp_hint);
        popBallContainer = findViewById(R.id.pop_ball_container);
        popDescriptionLayout = findViewById(R.id.pop_description_layout);
        revealLayout = findViewById(R.id.reveal_layout);
        closedAppCountView = (TextView) findViewById(R.id.tv_closed_app_count);
        closedAppHintView = (TextView) findViewById(R.id.tv_closed_app_hint);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitleTextColor(getResources().getColor(R.color.black_primary));
        toolbar.setTitle(getString(R.string.cpucooler_appbar_title));
        // Vector back arrow tinted black; the pop toolbar later gets a white copy of it.
        Drawable navigationUpDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        navigationUpDrawable.setColorFilter(getResources().getColor(R.color.black_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationUpDrawable);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        popToolbar = (Toolbar) findViewById(R.id.pop_toolbar);
        popToolbar.setTitleTextColor(getResources().getColor(R.color.white_primary));
        popToolbar.setTitle(getString(R.string.cpucooler_appbar_title));
        // mutate() gives the copy its own state, so the white filter does not also recolor the
        // black arrow.
        Drawable popToolbarNavigationUpDrawable = navigationUpDrawable.getConstantState().newDrawable().mutate();
        popToolbarNavigationUpDrawable.setColorFilter(getResources().getColor(R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        popToolbar.setNavigationIcon(popToolbarNavigationUpDrawable);

        // Entrance animator; CpuCooldownActivity$3 starts the rest of the sequence when it ends.
        ValueAnimator toolbarAnimator = ValueAnimator.ofFloat(0, 1f);
        toolbarAnimator.addListener(new CpuCooldownActivity$3(this));
        toolbarAnimator.addUpdateListener(new CpuCooldownActivity$4(this));
        toolbarAnimator.setDuration(225).start();
        // Entrance type 3 is the same one used in showResultAndFinish.
        PromoteHelper.preLoadPromoteAds(3);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(665261);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item closes the screen; every item is still passed to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the result subtitle from the refreshed cooldown temperature, then tries a promotion
     * activity with entrance type 3. When that returns false, it opens PromoteListActivity with
     * the same title and labels. In either case the clean count is incremented and the activity
     * finishes.
     */
    final void showResultAndFinish() {
        boolean isCelsius = SettingProvider.isCelsiusTemperatureUnit(this);
        CpuCoolerManager.refresh();
        int temperature = CpuCoolerManager.getCooldownTemperature(true);
        // The Celsius value is kept; otherwise it is scaled by 1.8 and rounded.
        temperature = Math.round(isCelsius ? temperature : temperature * 1.8f);
        // The subtitle joins the number, the unit string and the done text with single spaces.
        String text = Integer.toString(temperature) + " " + this.getString(isCelsius ? R.string.temperature_quantifier_celsius : R.string.temperature_quantifier_fahrenheit) + " " + this.getString(R.string.cpu_result_done_subtitle);
        if (!PromoteHelper.tryToStartPromoteAdActivity2(CpuCooldownActivity.this, 3, this.getString(R.string.cpucooler_appbar_title), getString(R.string.cpu_result_done_title), text)) {
            Intent intent = new Intent(CpuCooldownActivity.this, PromoteListActivity.class);
            intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", this.getString(R.string.cpucooler_appbar_title));
            intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", getResources().getColor(R.color.primary_blue));
            intent.putExtra("EXTRA_KEY_LABEL_TITLE", getString(R.string.cpu_result_done_title));
            intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", text);
            intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 3);
            startActivity(intent);
            overridePendingTransition(R.anim.none, R.anim.none);
        }
        CpuContentProvider.incrementCleanCount();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before the check, so a result shown on return happens while the activity counts as
        // started.
        isStarted = true;
        if (isScanFinished) {
            showResultAndFinish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared so that CpuCooldownActivity$2 and CpuCooldownActivity$3$1$1 skip their steps
        // while the screen is stopped.
        isStarted = false;
    }

    /**
     * Fades out the growing snow and the close-app hint over 400 ms through CpuCooldownActivity$9.
     */
    static void fadeOutGrowingSnow(CpuCooldownActivity activity) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        alphaAnimator.addUpdateListener(new CpuCooldownActivity$9(activity));
        alphaAnimator.setDuration(400).start();
    }

    /**
     * Shows the closed-app count, then plays three animations together. The first is a 1400 ms
     * circular reveal on the pop ball container. The second is a 375 ms description fade-out
     * starting at 1025 ms. The third is a 375 ms 1 to 1.2 to 1 pulse starting at 80 ms.
     * CpuCooldownActivity$2 handles the start and end of the whole set.
     */
    static void revealAnimation(CpuCooldownActivity activity) {
        // The extra must be present, since size() is called on it directly.
        Integer stopAppCount = activity.getIntent().getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST").size();
        activity.closedAppCountView.setText(stopAppCount.toString());
        // Only a count of one switches to the singular hint; other counts keep the layout's text.
        if (stopAppCount == 1) {
            activity.closedAppHintView.setText(activity.getText(R.string.app_stopped_hint_singular));
        }

        final float displayRadius = (float) Math.hypot(DeviceUtils.getScreenHeight(), DeviceUtils.getScreenWidth());
        // Half of the circle_bound share of display width, used below as the plateau level.
        final float beginRadius = activity.getResources().getFraction(R.fraction.circle_bound, activity.displayWidth, 1) / 2.0f;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            activity.revealLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Centered horizontally in the container and vertically at the middle of the description
        // layout, measured up from the container's bottom.
        Animator circularRevealAnimator = CircularRevealHelper.createCircularReveal(activity.popBallContainer, activity.popBallContainer.getWidth() / 2, activity.popBallContainer.getHeight() - activity.popDescriptionLayout.getHeight() / 2, displayRadius, 1);
        // Plateau level as a share of the diagonal; for example, a 300 px starting radius on a
        // 2000 px diagonal gives 0.15.
        float mStart = beginRadius / displayRadius;
        circularRevealAnimator.setDuration(1400).setInterpolator(activity.new PlateauInterpolator(mStart));

        ValueAnimator descriptionAlphaAnimator = ValueAnimator.ofFloat(0, 1);
        descriptionAlphaAnimator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        // Starts at 1025 ms and ends at 1400 ms, together with the reveal.
        descriptionAlphaAnimator.setDuration(375).setStartDelay(1025);
        descriptionAlphaAnimator.addUpdateListener(new CpuCooldownActivity$10(activity));

        ObjectAnimator descriptionScaleAnimatorX = ObjectAnimator.ofFloat(activity.popDescriptionLayout, "scaleX", 1, 1.2f, 1);
        ObjectAnimator descriptionScaleAnimatorY = ObjectAnimator.ofFloat(activity.popDescriptionLayout, "scaleY", 1, 1.2f, 1);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        scaleSet.playTogether(descriptionScaleAnimatorX, descriptionScaleAnimatorY);
        scaleSet.setStartDelay(80);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.addListener(new CpuCooldownActivity$2(activity));
        // playTogether starts all three at once; their start delays set the actual order.
        mAnimatorSet.playTogether(circularRevealAnimator, descriptionAlphaAnimator, scaleSet);
        mAnimatorSet.start();
    }

    // App Icon 动画
    static void startAppIconAnimation(CpuCooldownActivity activity) {
        // Icon side in px, as the falling_app_icon_bound share of display width.
        int iconDrawableSize = (int) activity.getResources().getFraction(R.fraction.falling_app_icon_bound, activity.displayWidth, 1);
        List<String> pkgList = activity.getIntent().getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST");
        // One LayoutParams object is shared by every icon; weight 1 spreads the icons evenly
        // across the row.
        LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(iconDrawableSize, iconDrawableSize);
        iconViewParams.weight = 1;
        // At most four icons are shown, fewer if fewer apps were selected.
        for (int i = 0; i < 4 && i < pkgList.size(); i++) {
            ImageView iconView = new ImageView(activity);
            iconView.setLayoutParams(iconViewParams);
            iconView.setImageDrawable(InstalledAppCache.getInstance().getIcon(pkgList.get(i)));
            // Kept invisible until its animator starts; CpuCooldownActivity$7 and
            // CpuCooldownActivity$8 both receive this view.
            iconView.setVisibility(View.INVISIBLE);
            activity.appIconLayout.addView(iconView);
            // Staggers the icons 250 ms apart, so the fourth runs from 750 ms to 1750 ms.
            long offset = i * 250L;
            // Random side flag passed to CpuCooldownActivity$7, true about half the time.
            boolean fromLeft = Math.random() > 0.5;
            ObjectAnimator animator = ObjectAnimator.ofFloat(iconView, "alpha", 0, 1, 0);
            animator.addUpdateListener(new CpuCooldownActivity$7(activity, iconView, fromLeft));
            animator.addListener(new CpuCooldownActivity$8(activity, iconView));
            animator.setDuration(1000).setStartDelay(offset);
            animator.start();
        }
    }

    // 小雪花下落动画
    static void startFallingSnowAnimation(CpuCooldownActivity activity) {
        // The order left, middle, right matches indexes 0 to 2 of the static flake tables.
        View[] snowList = new View[]{activity.findViewById(R.id.left_falling_snow_view), activity.findViewById(R.id.middle_falling_snow_view), activity.findViewById(R.id.right_falling_snow_view)};
        float[] snowStartPosition = new float[]{activity.getResources().getFraction(R.fraction.left_falling_snow_start_y, activity.displayHeight, 1), activity.getResources().getFraction(R.fraction.middle_falling_snow_start_y, activity.displayHeight, 1), activity.getResources().getFraction(R.fraction.right_falling_snow_start_y, activity.displayHeight, 1)};
        float[] snowEndPosition = new float[]{activity.getResources().getFraction(R.fraction.left_falling_snow_end_y, activity.displayHeight, 1), activity.getResources().getFraction(R.fraction.middle_falling_snow_end_y, activity.displayHeight, 1), activity.getResources().getFraction(R.fraction.right_falling_snow_end_y, activity.displayHeight, 1)};
        ValueAnimator fallingSnowAnimator = ValueAnimator.ofFloat(0, 1);
        // 1280 ms, the longest flake; flake 0 at 960 ms ends inside it.
        long maxDuration = Math.max(snowDurations[1], snowDurations[2]);
        fallingSnowAnimator.addUpdateListener(new CpuCooldownActivity$5(activity, maxDuration, snowList, snowStartPosition, snowEndPosition));
        fallingSnowAnimator.addListener(new CpuCooldownActivity$6(activity, snowList, snowStartPosition));
        fallingSnowAnimator.setDuration(maxDuration);
        fallingSnowAnimator.start();
    }

    // 开始清理选中的应用
    static void startCleaning(CpuCooldownActivity activity) {
        // Wraps each selected package name in an HSAppMemory for the clean manager.
        List<HSAppMemory> memoryList = new ArrayList<>();
        for (String string : activity.getIntent().getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST")) {
            memoryList.add(new HSAppMemory(string));
        }
        // CpuCooldownActivity$1 gets the completion; the third argument is passed as null.
        MemoryCleanManager.InstanceHolder.getInstance().cleanList(memoryList, new CpuCooldownActivity$1(activity), null);
    }

    // 两端余弦过渡、中间保持峰值的插值器
    private final class PlateauInterpolator implements Interpolator {
        /**
         * 0.26785713 equals 375/1400, the share of the 1400 ms reveal taken by each ramp.
         */
        private float rampInFraction = 0.26785713F;
        private float rampOutFraction = 0.26785713F;
        /**
         * Level held in the middle; revealAnimation passes beginRadius / displayRadius.
         */
        private float peakValue;

        PlateauInterpolator(float peakValue) {
            this.peakValue = peakValue;
        }

        @Override
        public final float getInterpolation(float input) {
            // Ramp-in: input 0 gives cos(pi), so 0, and input rampInFraction gives cos(2pi), so
            // peakValue, with a half-cosine ease between.
            if (input < rampInFraction) {
                // 从 0 渐升到峰值
                return (float) (peakValue * (Math.cos((1 / rampInFraction * input + 1) * Math.PI) + 1) / 2);
            } else if (input < 1 - rampOutFraction) {
                // Holds peakValue from about 0.268 to 0.732; after that, the ramp-out maps 0.732
                // to peakValue and 1 to 1 with the same half-cosine.
                return peakValue;
            } else {
                // 从峰值渐升到 1
                return (float) ((1 - peakValue) * (Math.cos((1 / rampOutFraction * (input - 1) + 2) * Math.PI) + 1) / 2 + peakValue);
            }
        }
    }
}
