/*
 * Drives a memory-boost screen that animates the RAM reading from MemoryBoostManager's start
 * percent to its target percent while MemoryCleanManager cleans the manager's app list in the
 * background. After onCreate, a posted task slides the content up into place. MemoryCleanCircle's
 * callbacks then drive two phases. onCleanStart runs a percent counter, an app counter, two
 * interleaved app-icon animations and a spinning ring, and starts the real clean. onCleanComplete
 * runs a circular reveal that swaps the reading for the freed-memory size, then opens
 * PromoteListActivity at once or on the next onResume, depending on the resumed and donePending
 * flags.
 */
package com.bridazo.test.module.memoryboost.normalboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleanManager;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.DeviceUtils;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.common.MemoryUtils;
import com.bridazo.test.module.memoryboost.MemoryBoostColors;
import com.bridazo.test.module.memoryboost.normalboost.view.MemoryCleanCircle;
import com.bridazo.test.module.memoryboost.normalboost.view.SpinningCirclesView;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.bridazo.test.view.reveal.CircularRevealHelper;

import java.util.ArrayList;
import java.util.List;

public class MemoryBoostActivity extends BaseDialogActivity {
    /**
     * Slides the content from circleOffsetY back to 0 on entry, and its start fades the toolbar
     * in.
     */
    ValueAnimator toolbarAnimator;
    /**
     * The two icon animators share one ImageView: the first shows apps at even list indices, the
     * second at odd ones, one slot apart.
     */
    ValueAnimator iconAnimatorFirst;
    ValueAnimator iconAnimatorSecond;
    ValueAnimator sizeAnimator;
    ValueAnimator countAnimator;
    AnimatorSet   revealSet;
    Toolbar       toolbar;
    /**
     * Circle centre Y passed in by the caller as EXTRA_MAIN_CIRCLE_CENTER_Y, 0 when the extra is
     * absent.
     */
    float mainCircleCenterY;
    /**
     * Distance the content starts below its laid-out position, computed once in the posted task
     * and also added to the spinning ring's rotation pivot.
     */
    float circleOffsetY;
    long            totalMemory;
    /**
     * Replaced in onCreate by the manager's appMemories list object, which is both passed to
     * cleanList and read by the icon and count animators.
     */
    List<HSAppMemory> appList            = new ArrayList<>();
    ViewGroup         infoLayout, cleanedAppsLayout;
    ViewGroup         infoReleaseLayout, infoReleaseLayout2;
    MemoryCleanCircle cleanCircle;
    SpinningCirclesView spinningCircles;
    TextView sizeText, sizeDescText;
    TextView appsProgressText;
    TextView memorySizeText, memoryUnitText, memoryLabelText;
    TextView memorySizeText2, memoryUnitText2, memoryLabelText2;
    /**
     * resumed follows onResume and onPause; donePending records that the reveal has ended so the
     * result screen still gets opened.
     */
    boolean resumed, donePending;
    /**
     * Set by onCleanComplete, then used for the reveal background and passed on to
     * PromoteListActivity.
     */
    int bgColor;
    /**
     * Receives the outcome of the clean started in onCleanStart; only onError and onFinished
     * change any state.
     */
    MemoryCleanManager.ItemCleanCallback cleanListener = new MemoryCleanManager.ItemCleanCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // For error code 3 the session is still marked as cleaned and timed. Unlike
            // onFinished, the cleaned size, result percent and broadcast are not recorded.
            if (errorCode == 3) {
                MemoryBoostProvider.setMemoryCleanValidInCurrentSession(true);
                MemoryBoostProvider.setMemoryRealCleanInCurrentSession(true);
                MemoryBoostProvider.setMemoryRealCleanTime();
            }
        }

        @Override
        public void onItemCleaned(HSAppMemory app) {

        }

        @Override
        public void onFinished(List<HSAppMemory> cleanedApps, long cleanedSize) {
            MemoryBoostProvider.setMemoryCleanValidInCurrentSession(true);
            MemoryBoostProvider.setMemoryRealCleanInCurrentSession(true);
            MemoryBoostProvider.setMemoryRealCleanTime();
            MemoryBoostProvider.setLastCleanedSize(cleanedSize);
            // The stored percent is the target fraction times 100 cast to int, e.g. 0.62 gives 62.
            MemoryBoostProvider.setMemoryRealCleanResultPercent((int) (MemoryBoostManager.getInstance().getTargetPercent() * 100));

            // setPackage limits the completion broadcast to receivers in this app's own package.
            Intent intent = new Intent("notification_toggle.ACTION_BOOST_DONE");
            intent.setPackage(AppFramework.getInstance().getPackageName());
            sendBroadcast(intent);
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PromoteHelper.preLoadPromoteAds(0);
        // Counts each opening of this screen, before any cleaning has begun.
        MemoryBoostProvider.setMemoryRealCleanCount(MemoryBoostProvider.getMemoryRealCleanCount() + 1);
        setContentView(R.layout.activity_memory);

        totalMemory = MemoryUtils.getTotalMemory();
        MemoryBoostManager.getInstance().setTargetPercent(MemoryBoostManager.getInstance().getTargetPercent());
        mainCircleCenterY = getIntent().getIntExtra("EXTRA_MAIN_CIRCLE_CENTER_Y", 0);
        appList = MemoryBoostManager.getInstance().appMemories;
        final ViewGroup rootView = (ViewGroup) findViewById(R.id.activity_memory_rootview);
        // Below API 19 the whole view tree is drawn in a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        toolbar = (Toolbar) findViewById(R.id.activity_memory_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.black_primary));
        toolbar.setTitle(getString(R.string.memory_name));
        // Starts invisible; toolbarAnimator's start fades it to full opacity over 500 ms after a
        // 500 ms delay.
        toolbar.setAlpha(0);
        Drawable navIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        navIcon.setColorFilter(getResources().getColor(R.color.black_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navIcon);
        // The white toolbar is only styled here; the black one becomes the action bar.
        Toolbar toolbarWhite = (Toolbar) findViewById(R.id.activity_memory_toolbar2);
        toolbarWhite.setTitleTextColor(ContextCompat.getColor(this, R.color.white_primary));
        toolbarWhite.setTitle(getString(R.string.memory_name));
        // mutate gives the copy its own state, so the white filter does not also tint the black
        // toolbar's icon, which shares the same constant state.
        Drawable navIcon2 = navIcon.getConstantState().newDrawable().mutate();
        navIcon2.setColorFilter(getResources().getColor(R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbarWhite.setNavigationIcon(navIcon2);
    
        setSupportActionBar(toolbar);
        // Home-as-up makes the navigation icon deliver android.R.id.home to onOptionsItemSelected.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // MemoryBoostColors takes a 0 to 100 value, so the start fraction is scaled, e.g. 0.73
        // becomes 73. Both rings get that colour.
        int color = MemoryBoostColors.getColor(MemoryBoostManager.getInstance().getStartPercent() * 100);
        cleanCircle = (MemoryCleanCircle) findViewById(R.id.activity_memory_circle);
        cleanCircle.setStartPercent(MemoryBoostManager.getInstance().getStartPercent());
        cleanCircle.setOuterColor(color);
        cleanCircle.setInnerColor(color);
        cleanCircle.setCleanAnimationListener(new MemoryCleanCircle.CleanAnimationListener() {
            // Sets up and starts every cleaning-phase animation and the actual clean. They share
            // one duration, and each icon gets a slot of duration / (visibleCount + 1).
            @Override
            public void onCleanStart() {
                final ImageView iconView = (ImageView) findViewById(R.id.activity_memory_ivIcon);

                final int appCount = appList.size();
                // At most eight icons are shown, however many apps are cleaned.
                final int visibleCount = Math.min(appList.size(), 8);
                // With 5 apps the duration is 1800 and visibleCount is 5, so each slot is 300 ms.
                // With 12 apps they are 3000 and 8, so slots are 333 ms.
                final long duration = appCount <= 5 ? 1800 : 3000;

                cleanCircle.setCleanColors(MemoryBoostColors.getColorPalette(MemoryBoostManager.getInstance().getStartPercent() * 100));
                sizeAnimator = ValueAnimator.ofFloat(MemoryBoostManager.getInstance().getStartPercent(), MemoryBoostManager.getInstance().getTargetPercent());
                sizeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The circle's enlarge animation begins together with the percent counter
                        // and is given the full app count.
                        cleanCircle.startEnlargeAnimator(appCount);
                    }
                });
                sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // Formatted once for this listener, since totalMemory is only set in onCreate.
                    FileSize totalSize = new FileSize(totalMemory);

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The percent is rounded, e.g. 0.456 shows 46. The description shows that
                        // fraction of totalMemory over the total, both formatted by FileSize.
                        float curValue = (float) animation.getAnimatedValue();
                        sizeText.setText(String.valueOf(Math.round(curValue * 100)));
                        FileSize cleanedSize = new FileSize((long) (curValue * totalMemory));
                        sizeDescText.setText(cleanedSize.displayText + "/" + totalSize.displayText);
                        // The spinning ring copies the circle's current colour on every frame.
                        spinningCircles.setColor(cleanCircle.getCurrentColor());
                    }
                });
                sizeAnimator.setDuration(duration);

                // Values 0, 1, 0 make the alpha rise and fall and the scale go from 1 to 1.5 and
                // back to 1 within one slot.
                iconAnimatorFirst = ValueAnimator.ofFloat(0, 1, 0);
                iconAnimatorFirst.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The fraction drives a slide to the left. At fraction 0.5 the value is 1,
                        // so the icon is fully opaque at 1.5x scale and shifted half of
                        // infoLayout's width from its start offset of its own width.
                        float value = animation.getAnimatedFraction();
                        float alphaValue = (float) animation.getAnimatedValue();
                        iconView.setTranslationX(iconView.getWidth() - value * infoLayout.getWidth());
                        iconView.setAlpha(alphaValue);
                        iconView.setScaleX(1 + alphaValue / 2);
                        iconView.setScaleY(1 + alphaValue / 2);
                    }
                });
                iconAnimatorFirst.addListener(new AnimatorListenerAdapter() {
                    // Counts finished runs; the icon shown is appList[appIndex * 2], so this
                    // animator shows indices 0, 2, 4 and 6.
                    int appIndex;
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Any exception thrown here is swallowed, and the previously set drawable
                        // stays visible.
                        try {
                            String pkgName = appList.get(appIndex * 2).packageName;
                            Drawable appIcon = InstalledAppCache.getInstance().getIcon(pkgName);
                            iconView.setImageDrawable(appIcon);
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        appIndex++;
                        // (visibleCount + 1) / 2 rounds up, so with 5 visible apps this runs 3
                        // times. Each restart waits one slot, which leaves room for the second
                        // animator.
                        if (appIndex < (visibleCount + 1) / 2) {
                            iconAnimatorFirst.setStartDelay(duration / (visibleCount + 1));
                            iconAnimatorFirst.start();
                        }
                    }
                });
                iconAnimatorFirst.setDuration(duration / (visibleCount + 1));

                iconAnimatorSecond = ValueAnimator.ofFloat(0, 1, 0);
                iconAnimatorSecond.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = animation.getAnimatedFraction();
                        float alphaValue = (float) animation.getAnimatedValue();
                        iconView.setTranslationX(iconView.getWidth() - value * infoLayout.getWidth());
                        iconView.setAlpha(alphaValue);
                        iconView.setScaleX(1 + alphaValue / 2);
                        iconView.setScaleY(1 + alphaValue / 2);
                    }
                });
                iconAnimatorSecond.addListener(new AnimatorListenerAdapter() {
                    // Counts finished runs; appIndex * 2 + 1 selects the odd indices 1, 3, 5 and
                    // 7.
                    int appIndex;
                    @Override
                    public void onAnimationStart(Animator animation) {
                        try {

                            String pkgName = appList.get(appIndex * 2 + 1).packageName;
                            Drawable appIcon = InstalledAppCache.getInstance().getIcon(pkgName);
                            iconView.setImageDrawable(appIcon);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        appIndex++;
                        // visibleCount / 2 rounds down, so with 5 visible apps this runs twice.
                        // Together with the first animator, each visible index is shown once.
                        if (appIndex < visibleCount / 2) {
                            iconAnimatorSecond.setStartDelay(duration / (visibleCount + 1));
                            iconAnimatorSecond.start();
                        }
                    }
                });
                // Starting one slot late interleaves the two. With 300 ms slots, index 0 shows at
                // about 0 to 300 ms, 1 at 300 to 600, 2 at 600 to 900, 3 at 900 to 1200 and 4 at
                // 1200 to 1500, all within the 1800 ms duration.
                iconAnimatorSecond.setStartDelay(duration / (visibleCount + 1));
                iconAnimatorSecond.setDuration(duration / (visibleCount + 1));

                // Counts through every app, not just the visible eight, over the full duration:
                // with 12 apps the text goes from 1/12 to 12/12 in 3000 ms.
                countAnimator = ValueAnimator.ofInt(1, appList.size());
                countAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When counting ends, the apps row fades out over one slot.
                        cleanedAppsLayout.animate().alpha(0).setDuration(duration / (visibleCount + 1)).start();
                    }
                });
                countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int appIndex = (int) animation.getAnimatedValue();
                        appsProgressText.setText(appIndex + "/" + appList.size());
                    }
                });
                countAnimator.setDuration(duration);

                // Icons start only when the list is non-empty, and the odd-index animator only
                // when there are at least two visible apps.
                if (visibleCount > 0) {
                    iconAnimatorFirst.start();
                    if (visibleCount > 1) {
                        iconAnimatorSecond.start();
                    }
                }
                // This constructor takes pivot coordinates in pixels. The pivot is the ring's
                // centre moved down by circleOffsetY, and the ring makes two full turns over the
                // duration.
                RotateAnimation rotateAnimator = new RotateAnimation(0, 720f, spinningCircles.getWidth() / 2, spinningCircles.getHeight() / 2 + circleOffsetY);
                rotateAnimator.setDuration(duration);

                // With an empty list the counter stays at 0/0 and the apps row, never faded in,
                // stays hidden.
                if (visibleCount > 0) {
                    countAnimator.start();
                }
                sizeAnimator.start();
                spinningCircles.startAlphaAnimation(duration);
                spinningCircles.startAnimation(rotateAnimator);
                // The real clean runs alongside the animations. Its result reaches cleanListener,
                // not these animators.
                MemoryCleanManager.InstanceHolder.getInstance().cleanList(appList, cleanListener, null);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Dismisses this app's notification posted under that id once cleaning begins.
                notificationManager.cancel(665250);
            }

            @Override
            public void onCleanComplete(final int bgColor) {
                // bgColor is stored before the finishing check.
                MemoryBoostActivity.this.bgColor = bgColor;

                // The reveal also runs while paused; its end sets donePending, so a later
                // onResume opens the result screen.
                if (isFinishing()) {
                    return;
                }

                // Centred horizontally on the screen and vertically on the circle's middle, which
                // includes any current translation of the circle.
                Animator revealAnimator = CircularRevealHelper.createCircularReveal(
                        infoReleaseLayout,
                        DeviceUtils.getScreenWidth() / 2,
                        (int) (cleanCircle.getY() + cleanCircle.getHeight() / 2),
                        infoReleaseLayout.getHeight(),
                        2);
                revealAnimator.setDuration(1400);
                // With 1400 ms and PulseInterpolator, the reveal reaches 0.188 of its progress in
                // the first 350 ms, holds there until 1050 ms, then completes.
                revealAnimator.setInterpolator(new PulseInterpolator());
                ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(0, 1);
                fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // For a fraction f, the old reading and infoLayout are scaled to 1 + 0.3f
                        // with alpha 1 - f, e.g. f 0.5 gives scale 1.15 and alpha 0.5.
                        float alphaProgress = valueAnimator.getAnimatedFraction();
                        float scaleOffset = 0.3f;
                        float startScale = 1;
                        memorySizeText.setScaleX(startScale + scaleOffset * alphaProgress);
                        memorySizeText.setScaleY(startScale + scaleOffset * alphaProgress);
                        memorySizeText.setAlpha(1 - alphaProgress);
                        memoryUnitText.setScaleX(startScale + scaleOffset * alphaProgress);
                        memoryUnitText.setScaleY(startScale + scaleOffset * alphaProgress);
                        memoryUnitText.setAlpha(1 - alphaProgress);
                        memoryLabelText.setScaleX(startScale + scaleOffset * alphaProgress);
                        memoryLabelText.setScaleY(startScale + scaleOffset * alphaProgress);
                        memoryLabelText.setAlpha(1 - alphaProgress);
                        infoLayout.setScaleX(startScale + scaleOffset * alphaProgress);
                        infoLayout.setScaleY(startScale + scaleOffset * alphaProgress);
                        infoLayout.setAlpha(1 - alphaProgress);

                    }
                });
                // 1400 / 4 is 350 ms, matching the interpolator's first quarter, so the old
                // reading is gone by the time the reveal plateaus.
                fadeOutAnimator.setDuration(revealAnimator.getDuration() / 4);

                ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0, 1);
                fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // infoReleaseLayout2 shrinks from 1.3 to 1 while its three texts fade in,
                        // which mirrors the growth of the fade-out.
                        float alphaProgress = valueAnimator.getAnimatedFraction();
                        float scaleOffset = 0.3f;
                        float startScale = 1 + scaleOffset;
                        memorySizeText2.setAlpha(alphaProgress);
                        memoryUnitText2.setAlpha(alphaProgress);
                        memoryLabelText2.setAlpha(alphaProgress);
                        infoReleaseLayout2.setScaleX(startScale - scaleOffset * alphaProgress);
                        infoReleaseLayout2.setScaleY(startScale - scaleOffset * alphaProgress);

                    }
                });
                // Runs 350 ms after a 175 ms delay, that is from 175 to 525 ms, overlapping the
                // second half of the fade-out.
                fadeInAnimator.setDuration(fadeOutAnimator.getDuration()).setStartDelay(fadeOutAnimator.getDuration() / 2);

                revealSet = new AnimatorSet();
                // playTogether starts all three at once, while fadeInAnimator's own start delay
                // still applies inside the set.
                revealSet.playTogether(revealAnimator, fadeOutAnimator, fadeInAnimator);
                revealSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        // Uses the field stored at the start of onCleanComplete.
                        infoReleaseLayout.setBackgroundColor(MemoryBoostActivity.this.bgColor);
                        memorySizeText.setText(sizeText.getText().toString());
                        infoReleaseLayout.setVisibility(View.VISIBLE);
                        // The int cast truncates, e.g. a target of 0.457 shows 45.
                        memorySizeText.setText(String.valueOf((int) (MemoryBoostManager.getInstance().getTargetPercent() * 100)));
                        // The freed amount comes from the manager's cleanableMemorySize, split
                        // into a value text and a unit text.
                        FileSize cleanedSize = new FileSize(MemoryBoostManager.getInstance().cleanableMemorySize);
                        memorySizeText2.setText(cleanedSize.valueText);
                        memoryUnitText2.setText(cleanedSize.unit);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!MemoryBoostActivity.this.isFinishing()) {
                            MemoryBoostActivity.this.donePending = true;
                            // Opens the result screen now only while resumed. The subtitle joins
                            // the freed size, its unit and the freeable-memory string.
                            if (resumed) {
                                Analytics.logEvent("BoostScanPage_Disappeared_DonePage");
                                String memorySize = memorySizeText2.getText().toString() + memoryUnitText2.getText().toString();
                                PromoteListActivity.start(MemoryBoostActivity.this, MemoryBoostActivity.this.bgColor, MemoryBoostActivity.this.getString(R.string.memory_optimized), memorySize + MemoryBoostActivity.this.getString(R.string.memory_memory_freeable));
                                MemoryBoostActivity.this.finish();
                                MemoryBoostActivity.this.overridePendingTransition(R.anim.none, R.anim.none);
                            }
                        }
                    }
                });
                revealSet.start();
            }
        });

        sizeText = (TextView) findViewById(R.id.activity_memory_tvSize);
        sizeText.setText(String.valueOf(Math.round(MemoryBoostManager.getInstance().getStartPercent() * 100)));
        sizeDescText = (TextView) findViewById(R.id.activity_memory_tvSizeDesc);
        FileSize freeSize = new FileSize(MemoryBoostProvider.getMemorySizeBeforeClean());
        FileSize totalSize = new FileSize(totalMemory);
        sizeDescText.setText(freeSize.valueText + " " + freeSize.unit + "/" + totalSize.valueText + " " + totalSize.unit);
        infoLayout = (ViewGroup) findViewById(R.id.activity_memory_vgInfo);
        cleanedAppsLayout = (ViewGroup) findViewById(R.id.activity_memory_vgCleanedApps);
        cleanedAppsLayout.setAlpha(0);
        appsProgressText = (TextView) findViewById(R.id.activity_memory_tvAppsProgress);
        appsProgressText.setText("0/" + appList.size());

        infoReleaseLayout = (ViewGroup) findViewById(R.id.activity_memory_vgInfoRelease);
        infoReleaseLayout2 = (ViewGroup) findViewById(R.id.activity_memory_vgInfoRelease2);
        memorySizeText = (TextView) findViewById(R.id.activity_memory_tvMemorySize);
        memoryUnitText = (TextView) findViewById(R.id.activity_memory_tvMemoryUnit);
        memoryLabelText = (TextView) findViewById(R.id.activity_memory_tvMemoryLabel);
        memorySizeText2 = (TextView) findViewById(R.id.activity_memory_tvMemorySize2);
        memoryUnitText2 = (TextView) findViewById(R.id.activity_memory_tvMemoryUnit2);
        memoryLabelText2 = (TextView) findViewById(R.id.activity_memory_tvMemoryLabel2);
        spinningCircles = (SpinningCirclesView) findViewById(R.id.activity_memory_spinCircles);

        // Deferred with post, so cleanCircle's height and top used below are read after onCreate
        // has returned.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                cleanCircle.startEnterAnimator();
                // e.g. tab layout 100, toolbar 56, mainCircleCenterY 500, circle height 400 and
                // top 300 give 100 + 56 + 500 - 200 - 300 = 156 px.
                circleOffsetY = DisplayUtils.getDimension2(R.dimen.height_tab_layout_with_icon)
                        + DisplayUtils.getDimension2(R.dimen.height_toolbar)
                        + mainCircleCenterY - cleanCircle.getHeight() / 2 - cleanCircle.getTop();
                toolbarAnimator = ValueAnimator.ofFloat(circleOffsetY, 0);
                toolbarAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        toolbar.animate().alpha(1).setDuration(500).setStartDelay(500).start();
                    }
                });
                toolbarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float alphaProgress = animation.getAnimatedFraction();
                        float curTranslationY = (float) animation.getAnimatedValue();
                        // The apps row fades in only when there are apps, and it moves half as far
                        // as the rest, e.g. from 78 px when the offset is 156.
                        if (!appList.isEmpty()) {
                            cleanedAppsLayout.setTranslationY(curTranslationY / 2);
                            cleanedAppsLayout.setAlpha(alphaProgress);
                        }
                        // Every other element, including the circle and the ring, slides the full
                        // offset back to 0 over 1000 ms.
                        infoLayout.setTranslationY(curTranslationY);
                        memorySizeText.setTranslationY(curTranslationY);
                        memoryUnitText.setTranslationY(curTranslationY);
                        memoryLabelText.setTranslationY(curTranslationY);
                        infoReleaseLayout2.setTranslationY(curTranslationY);
                        cleanCircle.setTranslationY(curTranslationY);
                        spinningCircles.setTranslationY(curTranslationY);
                    }
                });
                toolbarAnimator.setDuration(1000).start();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The superclass result is returned even after home has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that a reveal ending now defers the result screen to onResume.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Covers a reveal that ended while paused: the same subtitle is built from the freed size
        // texts, and this activity finishes.
        if (donePending) {
            String memorySize = memorySizeText2.getText().toString() + memoryUnitText2.getText().toString();
            PromoteListActivity.start(this, bgColor, getString(R.string.memory_optimized), memorySize + getString(R.string.memory_memory_freeable));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes whenever the screen stops being visible, so a deferred result screen is only
        // opened after a pause, never after a stop.
        finish();
    }

    // Eases up to the plateau value, holds it, then eases on to the end.
    private final class PulseInterpolator implements Interpolator {
        /**
         * With these values the first and last quarters ease, and the middle half holds at 0.188.
         */
        private float accelerateEnd = 0.25f,
                decelerateStart = 0.25f,
                plateauValue = 0.188f;

        @Override
        public float getInterpolation(float normalizedTime) {
            if (normalizedTime < accelerateEnd) {
                // Half a cosine wave from pi to 2 pi scaled to the plateau: t 0 gives 0, t 0.125
                // gives 0.094 and t 0.25 gives 0.188.
                return (float) ((Math.cos(((normalizedTime / accelerateEnd) + 1) * Math.PI) + 1) * plateauValue / 2);
            } else if (normalizedTime < 1 - decelerateStart) {
                return plateauValue;
            } else {
                // The same half wave rising from 0.188 to 1: t 0.75 gives 0.188, t 0.875 about
                // 0.594 and t 1 gives 1, so the curve meets the plateau without a jump.
                return (float) ((Math.cos(((normalizedTime - 1) / decelerateStart + 2) * Math.PI) + 1) * (1 - plateauValue) / 2 + plateauValue);
            }
        }
    }
}
