/*
 * Runs the one-tap boost scan screen: a scan line sweeps up and down while MemoryCleanManager
 * runs, then the results go to the clean screen or a promote card is shown. onCreate starts the
 * animation and the scan at once when accessibility is enabled; otherwise it hides the layout and
 * shows a permission dialog first. The package-private fields are state shared with the listener
 * classes in this package. startScan's onFinished fills appsToClean and totalMemorySize and sets
 * scanDataReady, ScanProgressListener ends the sweep once that flag is set, and ScanStartListener
 * and ScanEndListener check activityResumed before the closing animations and the launch of
 * OneTapPowerBoostCleanActivity. When that activity returns, onActivityResult swaps the scan
 * circle for the promote card.
 */
package com.bridazo.test.module.memoryboost.powerboost.onetappowerboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppInfo;
import com.bridazo.test.AnalyticsActivity;
import com.bridazo.test.R;
import com.bridazo.test.permission.AccessibilityPermissionHelper;
import com.bridazo.test.permission.PermissionUtils;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostManager;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostProvider;
import com.bridazo.test.module.memoryboost.powerboost.view.FanRotateView;
import com.bridazo.test.module.memoryboost.powerboost.view.ScanMeterView;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.card.PromoteCardManager;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.common.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class OneTapPowerBoostScanActivity extends AnalyticsActivity {
    /**
     * Sum of getSize() over the apps found by the last scan; it is 0 when a recent clean skips the
     * scan, and it is sent to the clean screen as clean_memory_size.
     */
    long totalMemorySize;

    private View scanRootLayout;
    RelativeLayout topLayerLayout;
    RelativeLayout rotateFanLayout;

    ImageView scanLineView;
    ScanMeterView scanMeterView;
    ImageView meterShadowView;
    ImageView scanMaskView;

    private FrameLayout backgroundLayout;
    TextView appCountText;
    TextView searchingHintText;
    TextView appCountHintText;
    FanRotateView fanRotateView;

    ObjectAnimator scanLineAnimator;

    /**
     * Set when results arrive, or at once when the scan is skipped; ScanProgressListener reads it
     * at each end of the sweep to decide when to stop.
     */
    boolean scanDataReady = false;
    /**
     * True between onResume and onPause; the end-of-scan listeners do nothing while it is false,
     * so leaving the screen mid-scan stops the hand-off.
     */
    boolean activityResumed = false;
    /**
     * Package names from the last scan; it stays empty when the scan is skipped, which sends
     * ScanEndListener to the promote card instead of the clean screen.
     */
    List<String> appsToClean = new ArrayList<>();

    private Handler uiHandler;

    {
        // Created in an instance initializer, so it exists before onCreate and uses the looper of
        // the thread that constructs the activity; onDestroy clears all its pending callbacks.
        uiHandler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.one_tap_power_boost_scan_layout);
        scanRootLayout = findViewById(R.id.scan_root_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.short_cut_background_color));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.short_cut_background_color));
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        fanRotateView = (FanRotateView) findViewById(R.id.fan_rotate_view);
        scanLineView = (ImageView) findViewById(R.id.iv_scan_line);
        scanMeterView = (ScanMeterView) findViewById(R.id.scan_meter_view);
        meterShadowView = (ImageView) findViewById(R.id.iv_meter_shadow);
        topLayerLayout = (RelativeLayout) findViewById(R.id.layout_top_layer);
        rotateFanLayout = (RelativeLayout) findViewById(R.id.layout_rotate_fan);
        scanMaskView = (ImageView) findViewById(R.id.iv_scan_mask_white);
        appCountText = (TextView) findViewById(R.id.tv_app_count);
        searchingHintText = (TextView) findViewById(R.id.tv_searching_hint);
        appCountHintText = (TextView) findViewById(R.id.tv_app_count_hint);
        backgroundLayout = (FrameLayout) findViewById(R.id.background_layout);

        backgroundLayout.setOnTouchListener(new BackgroundTouchListener(this));

        findViewById(R.id.back).setOnClickListener(new BackClickListener(this));


        // Scales the screen width by the fraction resource; with a plain percentage of 50% on a
        // 1080 px width this gives 540.
        float scanMeterBound = getResources().getFraction(R.fraction.boost_scan_meter_bound, DisplayUtils.getScreenWidth(), 1);

        // The shadow is as tall as the bound and 0.8 of it wide, for example 540 by 432 px.
        RelativeLayout.LayoutParams smp = (RelativeLayout.LayoutParams) meterShadowView.getLayoutParams();
        smp.height = (int) scanMeterBound;
        smp.width = (int) (scanMeterBound * 0.8f);
        meterShadowView.setLayoutParams(smp);

        // The pivot sits in the middle of the left edge, so the 40 degree rotation swings the
        // shadow around that point, which is then shifted right by half the bound.
        meterShadowView.setPivotX(0);
        meterShadowView.setPivotY(scanMeterBound / 2);
        meterShadowView.setRotation(40);
        meterShadowView.setTranslationX(scanMeterBound / 2);

        PromoteHelper.preLoadPromoteAds(6);

        Analytics.logEventWithParams("App_Started", SystemInfo.getInstallReferrerInfo());

        AccessibilityPermissionHelper permissionHelper = AccessibilityPermissionHelper.instance;
        // With accessibility on, the animation starts after 200 ms, while the scan itself starts
        // right away unless the last clean ended within PowerBoostManager.cleanExpireTime.
        if (PermissionUtils.isAccessibilityEnabled()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScanAnimation();
                }
            }, 200);
            // A clean finished recently: skip the real scan
            if (System.currentTimeMillis() - PowerBoostProvider.getRealCleanSessionEndTime() < PowerBoostManager.cleanExpireTime) {
                // No results will arrive: appsToClean stays empty, so the sweep ends after its
                // first up-and-back cycle and leads to the promote card without a clean.
                scanDataReady = true;
                totalMemorySize = 0;

            } else {
                startScan();
            }
        } else {

            // Without accessibility, the system bars turn transparent and the scan layout is
            // hidden while the permission dialog shows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(0x00000000);
                getWindow().setNavigationBarColor(0x00000000);
            }
            scanRootLayout.setVisibility(View.INVISIBLE);
            String message = getString(R.string.power_boost_permission_dialog_body_message, getString(R.string.app_name));
            // A remote config value of 1 for ShowWhichSentence swaps in the second message; any
            // other value, including the default 0, keeps the first.
            if (com.tormerio.commons.config.RemoteConfig.getInt(0, new String[]{"Application", "Modules", "PowerBoost", "ShowWhichSentence"}) == 1) {
                message = getString(R.string.power_boost_permission_dialog_body_message_two);
            }
            // The first runnable restores the bars and the layout, brings this activity back to
            // the top, and starts the animation and the scan 400 ms later; the second runnable
            // finishes the activity.
            AccessibilityPermissionHelper.instance.showDialog(this, new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(Color.parseColor("#B3000000"));
                        getWindow().setNavigationBarColor(Color.parseColor("#B3000000"));
                    }
                    scanRootLayout.setVisibility(View.VISIBLE);
                    // CLEAR_TOP with SINGLE_TOP reuses this instance when it is already on top of
                    // the task, delivering the intent to onNewIntent instead of creating a new
                    // activity.
                    Intent intent = new Intent(OneTapPowerBoostScanActivity.this, OneTapPowerBoostScanActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // Here the scan always runs, with no check of the last clean time.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startScanAnimation();
                            startScan();
                        }
                    }, 400);

                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, getString(R.string.power_boost_permission_dialog_title), message, getString(R.string.turn_on_to_power_boost_phone, getString(R.string.app_name)),
                    "One Tap Power Boost", 1);
        }
    }

    /**
     * Shrinks the full-screen background to the promote card's size, then fades in the optimized
     * layout and slides the card up; passing false hides the clean size layout. A card action
     * finishes the activity.
     */
    final void showPromoteCard(boolean shouldShowCleanSize) {
        // Screen height minus the status bar: the height the background shrinks from.
        final int fullScreenHeight = DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight();
        final LinearLayout promoteCardContent = (LinearLayout) findViewById(R.id.promote_card_content);

        final View optimizedLayout = findViewById(R.id.optimized_layout);

        // Card type 7, the same id that startScan passes to requestAd.
        final PromoteCardManager.PromoteCard promoteCard = PromoteCardManager.getInstance().createCard(7, new PromoteCardManager.OnCardActionListener() {
            @Override
            public void onCardAction() {
                finish();
            }
        });

        // With no card view, the background still shrinks and the info still fades in, but no card
        // slides in.
        if (promoteCard.view != null) {
            promoteCard.view.setBackgroundColor(getResources().getColor(R.color.white_primary));
            promoteCardContent.addView(promoteCard.view);
            // The analytics source is the FLURRY_FROM extra, or "Power Boost" when it is absent.
            if (getIntent().getStringExtra("FLURRY_FROM") != null) {
                Analytics.logEventWithKeyValues("PromoteCardViewed", "from", getIntent().getStringExtra("FLURRY_FROM"));
            } else {
                Analytics.logEventWithKeyValues("PromoteCardViewed", "from", "Power Boost");
            }
        }

        // Posted so the content is laid out first and getWidth and getHeight return real sizes.
        promoteCardContent.post(new Runnable() {
            @Override
            public void run() {
                // Centres the content vertically: 1800 px available and a 600 px card give a 600
                // px offset.
                final int leftPadding = (fullScreenHeight - promoteCardContent.getHeight()) / 2;
                promoteCardContent.setTranslationY(leftPadding);

                // Width scale goes from 1 to card width over screen width; for a 980 px card on a
                // 1080 px screen it ends near 0.907.
                ValueAnimator animatorW = ValueAnimator.ofFloat(1, promoteCardContent.getWidth() / (float) DisplayUtils.getScreenWidth());
                animatorW.setDuration(500);
                animatorW.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        backgroundLayout.setScaleX((Float) animation.getAnimatedValue());
                    }
                });
                animatorW.start();
                // Same for the height against the available height; both 500 ms animators start
                // together.
                ValueAnimator animatorH = ValueAnimator.ofFloat(1, promoteCardContent.getHeight() / (float) fullScreenHeight);
                animatorH.setDuration(500);
                animatorH.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        backgroundLayout.setScaleY((Float) animation.getAnimatedValue());
                    }
                });
                // The height animator's end alone triggers the reveal, relying on both animators
                // sharing the 500 ms duration.
                animatorH.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        promoteCardContent.setVisibility(View.VISIBLE);

                        if (!shouldShowCleanSize) {
                            findViewById(R.id.clean_size_layout).setVisibility(View.INVISIBLE);
                        }
                        ObjectAnimator infoAnimator = ObjectAnimator
                                .ofFloat(optimizedLayout, "alpha", 0, 1).setDuration(
                                        360);
                        infoAnimator.start();

                        if (promoteCard.view != null) {
                            // Slides the card up from one card height below its place to its final
                            // position.
                            ObjectAnimator cardAnimator = ObjectAnimator
                                    .ofFloat(promoteCard.view, "TranslationY", promoteCard.view.getHeight(), 0).setDuration(360);
                            cardAnimator.start();
                        }
                    }
                });
                animatorH.start();
            }
        });
    }

    /**
     * Requests the ad, builds the list of packages to leave alone, updates MemoryCleanManager's
     * white list and starts its clean; the results come back in onFinished.
     */
    private void startScan() {
        PromoteCardManager.getInstance().requestAd(7);
        // The ignore list is the user's list from MemoryBoostProvider plus launcher packages,
        // input method packages and the remote WhiteList entries, all added to the list the
        // provider returns.
        List<String> ignoreList = MemoryBoostProvider.getIgnoreList(this);
        for (String packageName : SystemInfo.getLauncherPackages()) {
            ignoreList.add(packageName);
        }
        for (String packageName : SystemInfo.getInputMethodPackages()) {
            ignoreList.add(packageName);
        }
        List<String> whiteList = (List<String>) (List) com.tormerio.commons.config.RemoteConfig.getList("Application", "Modules", "PowerBoost", "WhiteList");
        for (String packageName : whiteList) {
            // Empty package names from the remote list are dropped.
            if (packageName.length() > 0) {
                ignoreList.add(packageName);
            }
        }
        com.tormerio.device.clean.memory.MemoryCleanManager.InstanceHolder.getInstance().removeWhiteList(ignoreList);
        com.tormerio.device.clean.memory.MemoryCleanManager.InstanceHolder.getInstance().addWhiteList(PowerBoostManager.whitelistedPackages);
        // Only onFinished has a body, so an error never sets scanDataReady, and if onFinished
        // never comes the sweep keeps cycling.
        com.tormerio.device.clean.memory.MemoryCleanManager.InstanceHolder.getInstance().startClean(true, true, new com.tormerio.device.clean.memory.MemoryCleanManager.ItemCleanCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onItemCleaned(HSAppMemory hsAppMemory) {

            }

            @Override
            public void onFinished(List<HSAppMemory> list, long l) {
                // Set first, so the next end of a sweep can stop the line; the count then rises
                // from 0 to the list size over 3 s, easing in and out.
                scanDataReady = true;
                ValueAnimator appCountTextAnimator = ValueAnimator.ofInt(0, list.size());
                appCountTextAnimator.addUpdateListener(new AppCountTextListener(OneTapPowerBoostScanActivity.this));
                appCountTextAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                appCountTextAnimator.setDuration(3000).start();

                // The total is rebuilt from zero each time by summing getSize() over every entry.
                totalMemorySize = 0;
                for (HSAppMemory appInfo : list) {
                    totalMemorySize += appInfo.getSize();
                }
                // Cleared first so a repeated callback does not duplicate names; the HSAppMemory
                // entries are read as HSAppInfo to get packageName.
                appsToClean.clear();
                for (HSAppInfo appInfo : list) {
                    appsToClean.add(appInfo.packageName);
                }
            }

        });
    }

    /**
     * Starts the endless up-and-down sweep together with the fan and meter animations;
     * ScanStartListener and ScanProgressListener both get the sweep distance and handle its start,
     * each frame, and its end.
     */
    private void startScanAnimation() {
        int realScreenHeight = DisplayUtils.getRealScreenHeight() - DisplayUtils.getStatusBarHeight();
        // Sweep distance in px: the scan area fraction applied to the real screen height minus the
        // status bar.
        final float fraction = getResources().getFraction(R.fraction.boost_scan_area_height, realScreenHeight, 1);
        final int maskRiseHeightInPx = getResources().getDimensionPixelOffset(R.dimen.boost_mask_rise_height);
        final int lineAlphaHeight = getResources().getDimensionPixelOffset(R.dimen.boost_line_alpha_height);
        // translationY runs from the full distance down to 0, so the line starts at the bottom of
        // the area and rises.
        scanLineAnimator = ObjectAnimator.ofFloat(scanLineView, "translationY", fraction, 0);
        // A cubic bezier with control points (0.5, 0) and (0.19, 1) gives a slow start and a long,
        // soft landing at each end.
        scanLineAnimator.setInterpolator(PathInterpolatorCompat.create(0.5f, 0, 0.19f, 1f));
        scanLineAnimator.setDuration(2000);
        // REVERSE with INFINITE repeats sends it back down on every other leg; only end() from
        // ScanProgressListener or cancel() in onDestroy stops it.
        scanLineAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanLineAnimator.addListener(new ScanStartListener(OneTapPowerBoostScanActivity.this, fraction));
        scanLineAnimator.addUpdateListener(new ScanProgressListener(OneTapPowerBoostScanActivity.this, fraction, lineAlphaHeight, maskRiseHeightInPx));
        scanLineAnimator.start();
        fanRotateView.startRotation();
        scanMeterView.startAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int returnCode, Intent data) {
        super.onActivityResult(requestCode, returnCode, data);
        // Runs when the clean screen closes, whatever the result code: the scan circle is hidden
        // and the card shows the clean size.
        findViewById(R.id.circle_view_id).setVisibility(View.INVISIBLE);
        showPromoteCard(true);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed start. cancel() also fires onAnimationEnd, but
        // ScanStartListener does nothing then because onPause has already cleared activityResumed.
        uiHandler.removeCallbacksAndMessages(null);
        if (scanLineAnimator != null && scanLineAnimator.isRunning()) {
            scanLineAnimator.cancel();
        }
        fanRotateView.stopRotation();
        scanMeterView.stopAnimation();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        activityResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
        // Posted, so the dismiss event goes out after onResume returns; the clean screen's overlay
        // listener subscribes to this event.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                com.tormerio.commons.notification.NotificationCenter.sendNotification("EVENT_DISMISS_WINDOW");
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ads are released each time the screen stops.
        PromoteCardManager.getInstance().releaseAds();
    }
}
