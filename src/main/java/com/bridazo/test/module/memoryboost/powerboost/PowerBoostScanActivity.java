/*
 * Runs a memory-boost scan screen that either skips the scan or starts a memory clean at once and,
 * 200 ms later, a looping scan-line animation. onCreate picks one of three paths: if the last
 * clean has not expired it goes straight to a promote screen, if a usable cached scan exists it
 * opens details, otherwise it scans. When the clean finishes, its callback sets scanFinished,
 * animates the found-app count and caches the result. The scan animator's update listener then
 * ends the loop at an edge, and its end listener plays a transition before leaving. The resumed
 * flag gates navigation from callbacks, and onResume navigates instead when the scan finished
 * while the screen was paused.
 */
package com.bridazo.test.module.memoryboost.powerboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppInfo;
import com.bridazo.test.R;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;
import com.bridazo.test.module.memoryboost.powerboost.view.FanRotateView;
import com.bridazo.test.module.memoryboost.powerboost.view.ScanMeterView;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;

import java.util.ArrayList;
import java.util.List;

public class PowerBoostScanActivity extends com.bridazo.test.BaseDialogActivity {
    /**
     * Set to true only in the clean callback's onFinished; the scan update listener reads it to
     * stop looping, and onResume reads it to navigate.
     */
    boolean scanFinished = false;
    /**
     * True between onResume and onPause; animation end listeners navigate only while it is true.
     */
    boolean resumed = false;
    Toolbar toolbar;
    FrameLayout backgroundLayout;
    RelativeLayout scanAnimationLayout;
    ObjectAnimator scanAnimator;
    /**
     * Package names from the last clean result; empty means the promote path is taken, non-empty
     * means the details screen.
     */
    List<String> scannedAppNames = new ArrayList<>();
    ImageView scanLineView;
    ImageView scanMaskView;
    RelativeLayout topLayerLayout;
    RelativeLayout rotateFanLayout;
    FanRotateView fanRotateView;
    TextView searchingHintView;
    RelativeLayout appsCountLayout;
    TextView appCountView;
    TextView appCountHintView;
    TextView appCountDetailView;
    private ScanMeterView scanMeterView;
    private ImageView meterShadowView;
    /**
     * Wall-clock millis when the scan animation started; the count animator uses it to find where
     * the 4000 ms cycle currently is.
     */
    private long scanStartTime;
    private long countStartTime;

    /**
     * Holds the delayed scan start; onDestroy removes everything posted to it so a scan cannot
     * start after destruction.
     */
    private final Handler startHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_boost_scan);
        fanRotateView = (FanRotateView) findViewById(R.id.fan_rotate_view);
        scanLineView = (ImageView) findViewById(R.id.iv_scan_line);
        scanMeterView = (ScanMeterView) findViewById(R.id.scan_meter_view);
        meterShadowView = (ImageView) findViewById(R.id.iv_meter_shadow);
        backgroundLayout = (FrameLayout) findViewById(R.id.background_layout);
        topLayerLayout = (RelativeLayout) findViewById(R.id.layout_top_layer);
        rotateFanLayout = (RelativeLayout) findViewById(R.id.layout_rotate_fan);
        scanAnimationLayout = (RelativeLayout) findViewById(R.id.scan_animation_layout);
        scanMaskView = (ImageView) findViewById(R.id.iv_scan_mask_white);
        searchingHintView = (TextView) findViewById(R.id.tv_searching_hint);
        appCountView = (TextView) findViewById(R.id.tv_app_count);
        appCountHintView = (TextView) findViewById(R.id.tv_app_count_hint);
        appCountDetailView = (TextView) findViewById(R.id.tv_app_count_detail);
        appsCountLayout = (RelativeLayout) findViewById(R.id.layout_apps_count);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white_primary));
        toolbar.setTitle(getString(R.string.powerboost_appbar_title));
        // SRC_ATOP keeps the arrow's shape but paints it the toolbar's white.
        Drawable m = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        m.setColorFilter(getResources().getColor(R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(m);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fraction resource is applied to the screen width, e.g. a fraction of 0.5 on a 1000
        // px wide screen gives ovalSize 500, so the shadow becomes 400 x 500 px, pivots at (0,
        // 250), is rotated 40 degrees about that point and shifted 250 px right.
        float ovalSize = getResources().getFraction(R.fraction.boost_scan_meter_bound, DisplayUtils.getScreenWidth(), 1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) meterShadowView.getLayoutParams();
        params.height = (int) ovalSize;
        params.width = (int) (0.8f * ovalSize);
        meterShadowView.setLayoutParams(params);
        meterShadowView.setPivotX(0);
        meterShadowView.setPivotY(ovalSize / 2);
        meterShadowView.setRotation(40);
        meterShadowView.setTranslationX(ovalSize / 2);

        // Entrance 6 is the same value that openPromoteOrFinish passes later.
        PromoteHelper.preLoadPromoteAds(6);
        // The returned instance is discarded.
        PowerBoostManager.getInstance();
        // While the last clean has not expired, no scan runs and the screen leaves at once.
        if (!PowerBoostManager.isCleanExpired()) {
            openPromoteOrFinish();
        } else {
            // A new scan runs when the cached scan has expired, when there are no cached apps
            // (null or empty), or when ENTER_SCAN_FROM is 0; a missing extra defaults to -1 and so
            // does not force a scan.
            if (PowerBoostManager.getInstance().isScanExpired() || PowerBoostManager.getInstance().scannedApps == null || PowerBoostManager.getInstance().scannedApps.isEmpty() || getIntent().getIntExtra("ENTER_SCAN_FROM", -1) == 0) {
                // The animation setup runs 200 ms after onCreate on the main thread, while the
                // clean started by dismissDialog below begins immediately.
                startHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The scan area is a fraction of the real screen height minus the status
                        // bar; the line travels from moveHeight up to 0 and back.
                        final float moveHeight = getResources().getFraction(R.fraction.boost_scan_area_height, DisplayUtils.getRealScreenHeight() - DisplayUtils.getStatusBarHeight(), 1);
                        final int maskRiseHeight = getResources().getDimensionPixelOffset(R.dimen.boost_mask_rise_height);
                        final int lineAlphaHeight = getResources().getDimensionPixelOffset(R.dimen.boost_line_alpha_height);
                        scanAnimator = ObjectAnimator.ofFloat(scanLineView, "translationY", moveHeight, 0);
                        scanAnimator.setInterpolator(PathInterpolatorCompat.create(0.5f, 0.0f, 0.19f, 1f));
                        // Each pass takes 2000 ms and the REVERSE infinite repeat makes a full
                        // down-and-back cycle 4000 ms, the cycle length the counter in onFinished
                        // aligns with.
                        scanAnimator.setDuration(2000L);
                        scanAnimator.setRepeatMode(ValueAnimator.REVERSE);
                        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        scanAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The layers are placed at the start position before the first
                                // frame, so nothing jumps: the top layer follows the line while
                                // the fan layer and mask move the opposite way.
                                topLayerLayout.setTranslationY(moveHeight);
                                rotateFanLayout.setTranslationY(-moveHeight);
                                scanMaskView.setTranslationY(-moveHeight);
                                topLayerLayout.setVisibility(View.VISIBLE);
                                scanLineView.setVisibility(View.VISIBLE);
                                Analytics.logEvent("Power_Scan_Start");
                            }

                            // scanAnimator.cancel() in onDestroy also reaches this listener, but
                            // by then onPause has already cleared resumed, so no transition is
                            // played.
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // If the screen is paused, no exit transition or navigation
                                // happens here; onResume navigates later because scanFinished is
                                // already true.
                                if (resumed) {
                                    // The fade runs from 1 to 0 over 400 ms; the count text fades
                                    // only when nothing was found, because otherwise it moves into
                                    // the detail position.
                                    ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            scanAnimationLayout.setAlpha((Float) animation.getAnimatedValue());
                                            searchingHintView.setAlpha((Float) animation.getAnimatedValue());
                                            appCountHintView.setAlpha((Float) animation.getAnimatedValue());
                                            if (scannedAppNames.isEmpty()) {
                                                appCountView.setAlpha((Float) animation.getAnimatedValue());
                                            }
                                        }
                                    });
                                    alphaAnimator.setDuration(400);
                                    ValueAnimator colorAnimMiddle = ValueAnimator.ofObject(new ArgbEvaluator(),
                                            getResources().getColor(R.color.primary_blue),
                                            getResources().getColor(R.color.power_boost_detail_background));
                                    // A negative result slides the background up until its bottom
                                    // lies at toolbar height plus content height, e.g. 56 + 200 -
                                    // 1000 = -744 px.
                                    final float bgTranslateY = getResources().getDimensionPixelSize(R.dimen.height_toolbar)
                                            + getResources().getDimensionPixelSize(R.dimen.app_bar_content_layout_height)
                                            - backgroundLayout.getMeasuredHeight();
                                    // These are the full offsets from the count's place inside
                                    // appsCountLayout to the detail view; toolbar height is added
                                    // on Y, and a 60 px detail height over a 120 px count height
                                    // gives maxScale 0.5.
                                    final float maxTextX = appCountDetailView.getX() - (appCountView.getX() + appsCountLayout.getX());
                                    final float maxTextY = appCountDetailView.getY() + toolbar.getMeasuredHeight()
                                            - (appCountView.getY() + appsCountLayout.getY());
                                    final float maxScale = (float) appCountDetailView.getMeasuredHeight() / (float) appCountView.getMeasuredHeight();
                                    colorAnimMiddle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            // Each frame applies the same fraction of every full
                                            // offset, so at fraction 0.5 with maxScale 0.5 the
                                            // count is scaled to 0.75 and moved halfway.
                                            final float fraction = animation.getAnimatedFraction();
                                            backgroundLayout.setBackgroundColor((int) animation.getAnimatedValue());
                                            backgroundLayout.setTranslationY(bgTranslateY * fraction);
                                            appCountView.setTranslationX(maxTextX * fraction);
                                            appCountView.setTranslationY(maxTextY * fraction);
                                            appCountView.setScaleX(1 + (maxScale - 1) * fraction);
                                            appCountView.setScaleY(1 + (maxScale - 1) * fraction);
                                        }
                                    });
                                    // With the pivot at top-left, scaling keeps the top-left
                                    // corner where the translation puts it.
                                    appCountView.setPivotX(0);
                                    appCountView.setPivotY(0);
                                    colorAnimMiddle.setDuration(400);
                                    AnimatorSet goToBoostAnimSet = new AnimatorSet();
                                    // With apps found, the fade plays first and then the
                                    // color-and-move step, 800 ms in total; with none, only the
                                    // 400 ms fade plays.
                                    if (scannedAppNames.size() > 0) {
                                        goToBoostAnimSet.play(colorAnimMiddle).after(alphaAnimator);
                                    } else {
                                        goToBoostAnimSet.play(alphaAnimator);
                                    }
                                    goToBoostAnimSet.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // resumed is checked again because the screen can
                                            // pause during the transition; onResume then navigates
                                            // instead.
                                            if (resumed) {
                                                PowerBoostManager.getInstance().scanCompleted = true;
                                                if (scannedAppNames.isEmpty()) {
                                                    openPromoteOrFinish();
                                                } else {
                                                    openDetails();
                                                }
                                            }
                                        }
                                    });
                                    goToBoostAnimSet.start();
                                    // The fan stops and the line and top layer hide as soon as the
                                    // transition starts.
                                    fanRotateView.stopRotation();
                                    scanLineView.setVisibility(View.INVISIBLE);
                                    topLayerLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            // Listener state: reversing tracks the current pass direction,
                            // edgeLatched keeps one edge from being counted on several consecutive
                            // frames near it, and bounceCount counts completed down-and-back
                            // cycles.
                            private boolean reversing = false;
                            private boolean edgeLatched = false;
                            private int bounceCount = 0;

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                final float position = (float) (animation.getAnimatedValue());
                                final float fraction = animation.getAnimatedFraction();

                                topLayerLayout.setTranslationY(position);
                                rotateFanLayout.setTranslationY(-position);

                                // The line fades near the start position, e.g. with
                                // lineAlphaHeight 100 and distFromBottom 25 the alpha is 0.25, and
                                // at position moveHeight it is 0.
                                final float distFromBottom = moveHeight - position;
                                if (distFromBottom < lineAlphaHeight) {
                                    scanLineView.setAlpha(distFromBottom / lineAlphaHeight);
                                } else {
                                    scanLineView.setAlpha(1.0f);
                                }

                                // Flip direction once per edge; stop after a full bounce when the scan has finished
                                if (!edgeLatched && ((fraction < 0.01 && reversing) || (fraction > 0.99 && !reversing))) {
                                    reversing = !reversing;
                                    edgeLatched = true;

                                    // Trace: the forward pass ends with fraction above 0.99,
                                    // setting reversing true with bounceCount 0; the reverse pass
                                    // ends below 0.01, setting reversing false and bounceCount 1.
                                    if (!reversing) {
                                        bounceCount++;
                                    }

                                    // This runs on every edge flip, so after the first full cycle
                                    // a finished scan stops at whichever edge comes next; end()
                                    // fires the onAnimationEnd listener above.
                                    if (bounceCount > 0 && scanFinished) {
                                        scanAnimator.end();
                                    }
                                }

                                // The latch is released only once the fraction is well inside the
                                // range, so the next edge can be counted.
                                if (0.01 < fraction && fraction < 0.99) {
                                    edgeLatched = false;
                                }

                                // During the forward pass the mask rises in proportion to the
                                // fraction, e.g. 40 px of an 80 px rise at fraction 0.5; during
                                // the reverse pass it stays fully risen.
                                float maskY;
                                if (reversing) {
                                    maskY = maskRiseHeight;
                                } else {
                                    maskY = maskRiseHeight * fraction;
                                }

                                scanMaskView.setTranslationY(-position - maskY);
                            }
                        });
                        scanAnimator.start();
                        fanRotateView.startRotation();
                        scanMeterView.startAnimation();
                        // Set after all three animations start; onFinished measures the elapsed
                        // time from here.
                        scanStartTime = System.currentTimeMillis();
                    }
                }, 200);

                // Starts the clean now, in parallel with the delayed animation start.
                dismissDialog();
            } else {
                openDetails();
            }
            // When opened from the system notification, it cancels the notification with that id
            // and logs the click, whether a scan started or cached details opened.
            if (getIntent() != null && getIntent().getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false)) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(665250);
                Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax", "Type", "Memory");
            }
        }
    }

    /**
     * Builds the ignore list from the provider plus non-empty remote-config entries, removes those
     * names from the clean manager's whitelist, adds PowerBoostManager.whitelistedPackages, and
     * then starts the clean; only onFinished does any work.
     */
    private void dismissDialog() {
        List<String> ignoreList = MemoryBoostProvider.getIgnoreList(this);
        for (String string : (List<String>) com.tormerio.commons.config.RemoteConfig.getList("Application", "Modules", "PowerBoost", "WhiteList")) {
            // Empty config entries are skipped.
            if (string.length() > 0) {
                ignoreList.add(string);
            }
        }
        com.tormerio.device.clean.memory.MemoryCleanManager.InstanceHolder.getInstance().removeWhiteList(ignoreList);
        com.tormerio.device.clean.memory.MemoryCleanManager.InstanceHolder.getInstance().addWhiteList(PowerBoostManager.whitelistedPackages);
        com.tormerio.device.clean.memory.MemoryCleanManager.InstanceHolder.getInstance().startClean(false, true, new com.tormerio.device.clean.memory.MemoryCleanManager.ItemCleanCallback() {
            @Override
            public final void onStart() {
            }

            @Override
            public final void onError(int errorCode, String message) {
            }

            @Override
            public final void onItemCleaned(HSAppMemory appMemory) {
            }

            // Runs once the clean completes; it triggers the end of the scan loop and prepares the
            // data that decides where to navigate.
            @Override
            public final void onFinished(final List<HSAppMemory> outCleanAppList, long outTotalClearMemroy) {
                scanFinished = true;
                countStartTime = System.currentTimeMillis();
                // Let the counter finish together with the current 4 second scan cycle
                final long offset = 4000L;
                // delta is the time left in the current cycle, e.g. a clean that finishes 5300 ms
                // after scanStartTime gives 5300 % 4000 = 1300 and delta 2700, so the counter ends
                // at the 8000 ms mark; an exact multiple of 4000 gives a full 4000, never 0.
                long delta = offset - ((countStartTime - scanStartTime) % offset);
                // Counts up from 0 to the number of cleaned apps; an empty result just shows 0.
                ValueAnimator countAnimator = ValueAnimator.ofInt(0, outCleanAppList.size());
                countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        appCountView.setText(animation.getAnimatedValue().toString());
                    }
                });
                countAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                countAnimator.setDuration(delta)
                        .start();
                // On a later entry, onCreate checks these cached apps to decide whether it must
                // scan again.
                PowerBoostManager.getInstance().scannedApps = outCleanAppList;
                PowerBoostProvider.setLastScanTime(System.currentTimeMillis());
                // This list decides between details and promote once the animation or onResume
                // navigates.
                scannedAppNames.clear();
                for (HSAppInfo appInfo : outCleanAppList) {
                    scannedAppNames.add(appInfo.packageName);
                }
            }
        });
    }

    /**
     * scanAnimator is still null if the delayed start never ran; the fan and meter are stopped in
     * every case.
     */
    @Override
    protected void onDestroy() {
        startHandler.removeCallbacksAndMessages(null);
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        fanRotateView.stopRotation();
        scanMeterView.stopAnimation();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(665250);
            Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax", "Type", "Memory");
        }
    }

    /**
     * The home arrow finishes the screen, but the item is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing resumed here stops animation callbacks from navigating while the screen is in the
     * background.
     */
    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * Navigates here only when the scan finished, which covers a transition that ended or was
     * skipped while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (scanFinished) {
            if (scannedAppNames.isEmpty()) {
                openPromoteOrFinish();
            } else {
                openDetails();
            }
        }
    }

    /**
     * Tries to start the promote ad activity for entrance 6; if that returns false, it opens
     * PromoteListActivity with the same title, label and entrance type and a blue background, with
     * no transition animation. This activity finishes on both paths.
     */
    final void openPromoteOrFinish() {
        if (!PromoteHelper.tryToStartPromoteAdActivity2(this,
                6,
                getString(R.string.powerboost_appbar_title),
                getString(R.string.boost_result_done_title), "")) {
            Intent promoteActivityIntent = new Intent(this, PromoteListActivity.class);
            promoteActivityIntent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", getString(R.string.powerboost_appbar_title));
            promoteActivityIntent.putExtra("EXTRA_KEY_BACKGROUND_COLOR",
                    getResources().getColor(R.color.primary_blue));
            promoteActivityIntent.putExtra("EXTRA_KEY_LABEL_TITLE",
                    getString(R.string.boost_result_done_title));
            promoteActivityIntent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 6);
            startActivity(promoteActivityIntent);
            overridePendingTransition(R.anim.none, R.anim.none);
        }
        finish();
    }

    /**
     * No extras are passed; the details screen starts with no transition animation and this one
     * finishes.
     */
    final void openDetails() {
        Intent detailsActivityIntent = new Intent(PowerBoostScanActivity.this, PowerBoostDetailsActivity.class);
        startActivity(detailsActivityIntent);
        overridePendingTransition(R.anim.none, R.anim.none);
        finish();
    }
}
