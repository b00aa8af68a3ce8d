/*
 * Junk scan screen: it plays an enter animation, runs five scans side by side, counts their sizes
 * up on screen and ends with a result animation. The first layout pass computes scrollOffset and
 * starts the enter animation, whose finish calls startScan and startRadarScan. Scan listeners
 * write into sizes and junkItems, set the five done flags and call the four size schedulers, which
 * post delayed animators on their own handlers. checkAllScansDone sets resultsReady once every
 * flag is true; the radar round listener then calls showScanResult, which either moves on to the
 * promote screens or reveals the result and opens the detail screen.
 */
package com.bridazo.test.module.junkclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.module.junkclean.data.JunkDataManager;
import com.bridazo.test.module.junkclean.items.JunkItem;
import com.bridazo.test.module.junkclean.items.SystemJunkItem;
import com.bridazo.test.module.junkclean.util.VersionUtils;
import com.bridazo.test.module.junkclean.view.RadarScanCircle;
import com.bridazo.test.module.junkclean.view.RadarScanCircle$4;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.permission.AccessibilityPermissionHelper;
import com.bridazo.test.permission.PermissionUtils;
import com.bridazo.test.view.FlashIcon;
import com.bridazo.test.view.reveal.CircularRevealHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

@SuppressWarnings("ConstantConditions")
public class JunkScanActivity extends BaseDialogActivity {
    /**
     * Created and acquired in onResume and released in onPause, so the screen is held bright only
     * while this activity is resumed.
     */
    private PowerManager.WakeLock wakeLock;

    @SuppressWarnings("WeakerAccess")
    Toolbar toolbar;
    @SuppressWarnings("WeakerAccess")
    Toolbar popToolbar;
    @SuppressWarnings("WeakerAccess")
    RadarScanCircle radarScanCircle;
    @SuppressWarnings("WeakerAccess")
    View bottomJunkDescLayout;
    @SuppressWarnings("WeakerAccess")
    TextView scanPackageNameText;
    @SuppressWarnings("WeakerAccess")
    View storageDescriptionLayout;
    @SuppressWarnings("WeakerAccess")
    TextView percentText;
    @SuppressWarnings("WeakerAccess")
    TextView storageDescriptionText;

    View popBallContainer;
    View revealLayout;
    View popDescriptionLayout;
    TextView popJunkLabel;
    TextView popJunkSizeText;
    TextView popJunkUnitText;
    @SuppressWarnings("WeakerAccess")
    FlashIcon apkJunkIcon;
    TextView apkJunkSizeText;

    private FlashIcon memoryJunkIcon;
    private FlashIcon systemJunkIcon;
    private TextView memoryJunkSizeText;
    private TextView systemJunkSizeText;

    /**
     * Each scheduler cancels its previous animator before creating the next, so these hold the
     * running one.
     */
    private ValueAnimator memorySizeAnimator;
    private ValueAnimator systemSizeAnimator;
    ValueAnimator apkSizeAnimator;
    private ValueAnimator sizeAnimator;

    private TextView junkSizeText;
    private TextView junkUnitText;
    View junkDescriptionLayout;

    /**
     * Values currently on screen; each new animator starts from them so counts continue instead of
     * restarting at 0.
     */
    private long displayedTotalSize;
    private long displayedMemorySize;
    private long displayedSystemSize;
    long displayedApkSize;

    /**
     * A scheduler call made before its scans finish waits count * 300 ms and then increments the
     * count, so successive calls run at 0, 300, 600 ms and so on; no code resets these counts.
     */
    private int systemDelayCount;
    private int memoryDelayCount;
    int appDelayCount;
    private int textDelayCount;

    /**
     * The five scan flags are set by the scan listeners or by startScan; sizeAnimationDone is set
     * when the ending total animation finishes, isStarted follows onStart and onStop, and
     * resultsReady is set by checkAllScansDone.
     */
    boolean pathScanDone;
    boolean sizeAnimationDone;
    boolean commonScanDone;
    boolean memoryScanDone;
    boolean systemScanDone;
    boolean appJunkScanDone;
    boolean isStarted;
    boolean resultsReady;

    /**
     * Pixel distance the storage views and radar start shifted by; the enter animations bring them
     * back toward 0.
     */
    float scrollOffset;

    /**
     * Filled by the scan listeners and the preview path in startScan; handed as this same list to
     * JunkDataManager when all scans are done.
     */
    List<JunkItem> junkItems = new ArrayList<>();

    JunkSizes sizes = new JunkSizes();

    /**
     * Byte totals per source. The big total is the sum of all five, the memory row shows
     * memorySize + appJunkSize + pathCacheSize, the system row sysCacheSize and the APK row
     * commonCacheSize.
     */
    public final class JunkSizes {
        long memorySize;
        long sysCacheSize;
        long appJunkSize;
        long pathCacheSize;
        long commonCacheSize;
    }

    /**
     * Names queued by scheduleSizeAnimation; textHandler shows one every 160 ms.
     */
    private Queue<String> textQueue = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_scan);

        View mainDisplayView = findViewById(R.id.main_display_layout);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mainDisplayView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_primary));
        toolbar.setTitle(getString(R.string.clean2));
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        drawable.setColorFilter(getResources().getColor(R.color.black_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);

        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        popToolbar = (Toolbar) findViewById(R.id.pop_toolbar);
        popToolbar.setTitleTextColor(getResources().getColor(R.color.white_primary));
        popToolbar.setTitle(getString(R.string.clean2));
        // mutate() gives the pop icon its own drawable state, so the white filter does not recolor
        // the black toolbar icon.
        Drawable drawableForPop = drawable.getConstantState().newDrawable().mutate();
        drawableForPop.setColorFilter(getResources().getColor(R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        popToolbar.setNavigationIcon(drawableForPop);

        radarScanCircle = (RadarScanCircle) findViewById(R.id.radar_scan_circle);
        junkDescriptionLayout = findViewById(R.id.junk_description_layout);

        junkSizeText = (TextView) findViewById(R.id.junk_size);
        junkUnitText = (TextView) findViewById(R.id.junk_unit);
        systemJunkIcon = (FlashIcon) findViewById(R.id.ic_system_junk);

        systemJunkIcon.setIconOffset(-DisplayUtils.dpToPixels(1));

        memoryJunkIcon = (FlashIcon) findViewById(R.id.ic_memory_junk);
        apkJunkIcon = (FlashIcon) findViewById(R.id.ic_apk_junk);

        popBallContainer = findViewById(R.id.pop_ball_container);
        revealLayout = findViewById(R.id.reveal_layout);
        popDescriptionLayout = findViewById(R.id.pop_description_layout);
        popJunkLabel = (TextView) findViewById(R.id.pop_junk_label);
        popJunkSizeText = (TextView) findViewById(R.id.pop_junk_size);
        popJunkUnitText = (TextView) findViewById(R.id.pop_junk_unit);
        bottomJunkDescLayout = findViewById(R.id.bottom_junk_desc_layout);
        scanPackageNameText = (TextView) findViewById(R.id.scan_package_name);

        systemJunkSizeText = (TextView) findViewById(R.id.system_junk_size);
        memoryJunkSizeText = (TextView) findViewById(R.id.memory_junk_size);
        apkJunkSizeText = (TextView) findViewById(R.id.apk_junk_size);

        storageDescriptionLayout = findViewById(R.id.storage_description_layout);
        storageDescriptionText = (TextView) findViewById(R.id.storage_description);
        percentText = (TextView) findViewById(R.id.percent);

        // Runs after the first layout, when getTop() is valid, and removes itself so it runs once;
        // the API check picks the removal method available below Jelly Bean.
        storageDescriptionLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    storageDescriptionLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    storageDescriptionLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Example: tab layout 144, toolbar 112, an intent margin of 60 and a layout top of
                // 200 give an offset of 116, so both views start 116 px lower.
                scrollOffset = DisplayUtils.getDimension2(R.dimen.height_tab_layout_with_icon)
                        + DisplayUtils.getDimension2(R.dimen.height_toolbar)
                        + getIntent().getIntExtra("EXTRA_MAIN_CIRCLE_MARGIN_TOP", 0)
                        - storageDescriptionLayout.getTop();

                storageDescriptionLayout.setTranslationY(scrollOffset);
                radarScanCircle.setTranslationY(scrollOffset);

                // Must follow the offset, because JunkScanActivity$11 and JunkScanActivity$12
                // animate from scrollOffset.
                startEnterAnimation();
            }
        });
        // Opening from the system notification cancels that notification and logs the click;
        // onNewIntent does the same when the screen is already running.
        if (getIntent() != null && getIntent().getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false)) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(665251);
            com.tormerio.app.analytics.Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax", "Type", "Junk");
        }

        PromoteHelper.preLoadPromoteAds(1);

    }

    @Override
    protected void onDestroy() {
        // Unregisters each listener set in startScan so the scan singletons stop calling into this
        // finished activity, and stops the name ticker.
        super.onDestroy();
        com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager.InstanceHolder.getInstance().removeListener(pathRuleListener);
        com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonFileCacheManager.InstanceHolder.getInstance().removeListener(commonRuleListener);
        com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner.InstanceHolder.getInstance().removeCallback(appSysListener);
        com.tormerio.device.clean.memory.MemoryCleanManager.InstanceHolder.getInstance().removeCallback(memoryListener);

        com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner.InstanceHolder.getInstance().removeListener(appJunkListener);
        textHandler.removeMessages(1000);
    }

    com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager.ScanListener pathRuleListener;

    com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonFileCacheManager.ScanListener commonRuleListener;

    com.tormerio.device.clean.memory.MemoryCleanManager.ItemCleanCallback memoryListener;

    com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner.ItemCallback appSysListener;

    com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner.ItemCleanListener appJunkListener;

    /**
     * First enter stage, 375 ms: JunkScanActivity$11 moves and fades views each frame,
     * JunkScanActivity$12 sets up the arc on start and fades content in on end.
     */
    private void startEnterAnimation() {
        ValueAnimator baseAnimator = ValueAnimator.ofFloat(0, 1);
        baseAnimator.addUpdateListener(new JunkScanActivity$11(this));
        baseAnimator.addListener(new JunkScanActivity$12(this));
        baseAnimator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        baseAnimator.setDuration(375).start();
    }

    @SuppressWarnings("unchecked")
    void startScan() {
        checkAllScansDone();
        // A non-empty preview list from the intent replaces the system scan: it is sampled the
        // same way as in JunkScanActivity$5, keeps caches above 13312 bytes, sets
        // sizes.sysCacheSize directly and runs the same follow-up calls.
        List previewSystemJunk = getIntent().getParcelableArrayListExtra("EXTRA_PREVIEW_SYSTEM_JUNK");
        if (previewSystemJunk != null && !previewSystemJunk.isEmpty()) {
            systemScanDone = true;
            int size = previewSystemJunk.size();
            int loops = VersionUtils.isAtLeastMarshmallow() && size >= 15 ? (int) (Math.random() * 8) + 7 : size;
            long sysCacheSize = 0;
            int i = 0;
            for (HSAppSysCache hsAppSysCache : (List<HSAppSysCache>) previewSystemJunk) {
                if (++i > loops) {
                    break;
                }
                if (hsAppSysCache.getSize() > 13 * 1024) {
                    sysCacheSize += hsAppSysCache.getSize();
                    SystemJunkItem systemJunkItem = new SystemJunkItem(hsAppSysCache);
                    if (VersionUtils.isAtLeastMarshmallow()) {
                        AccessibilityPermissionHelper permissionHelper = AccessibilityPermissionHelper.instance;
                        if (!PermissionUtils.isAccessibilityEnabled()) {
                            systemJunkItem.setSelected(false);
                        }
                    }
                    junkItems.add(systemJunkItem);
                }
            }
            sizes.sysCacheSize = sysCacheSize;
            scheduleSizeAnimation(null, false);
            dismissDialog();
            checkAllScansDone();
        } else {
            com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner.InstanceHolder.getInstance().startAppClean(true, appSysListener = new JunkScanActivity$5(this));
        }
        // When no memory clean is due the memory scan counts as done at once and memorySize stays
        // 0.
        if (JunkDataManager.isMemoryCleanDue()) {
            com.tormerio.device.clean.memory.MemoryCleanManager.InstanceHolder.getInstance().startClean(false, true, memoryListener = new JunkScanActivity$6(this));
        } else {
            memoryScanDone = true;
            checkAllScansDone();
            animateMemoryJunkSize();
        }
        List<String> extensions = new ArrayList<>();
        extensions.add("apk");
        com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonFileCacheManager.InstanceHolder.getInstance()
                .startScan(true, extensions, commonRuleListener = new JunkScanActivity$7(this));
        com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner.InstanceHolder.getInstance().startTask(true, appJunkListener = new JunkScanActivity$8(this));
        com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager.InstanceHolder.getInstance().restartWithListener(pathRuleListener = new JunkScanActivity$9(this));
        // Message 1000 starts the ticker that shows queued names.
        textHandler.sendEmptyMessage(1000);
    }

    /**
     * Second stage: sets the round listener, the ring spread distance, the scan paints and a long
     * linear sweep animator.
     */
    void startRadarScan() {
        radarScanCircle.setScanListener(new JunkScanActivity$13(this));
        // Spread is the smaller of 15% of screen height and the gap below the circle to the
        // package text; a 1920 px screen gives 288, so a 200 px gap wins.
        float distance = Math.min(DisplayUtils.getScreenHeight() * 0.15f,
                scanPackageNameText.getTop() - radarScanCircle.getTop() - radarScanCircle.getHeight());
        radarScanCircle.setDistanceGrayRingDiffusion(distance);
        RadarScanCircle circle = radarScanCircle;
        // Paint setup is skipped when the circle is already in state 101, but the sweep animator
        // is recreated on every call.
        if (circle.state != 101) {
            circle.state = 101;
            circle.firstRingPaint.setColor(0xff4285f4);
            circle.firstRingPaint.setAlpha(26);
            circle.secondRingPaint.setColor(0xff4285f4);
            circle.secondRingPaint.setAlpha(26);
            circle.ringRect.set(-circle.ringOutset, -circle.ringOutset,
                    circle.getWidth() + circle.ringOutset, circle.getWidth() + circle.ringOutset);
            circle.currentRadius = circle.maxRadius / 5f;
            circle.scanProgress = 1f;
            circle.arcPaint.setStyle(Paint.Style.FILL);
            circle.arcPaint.setColor(circle.currentColor);
            circle.arcPaint.setAlpha(51);
            circle.arcPaint.setStrokeWidth(0f);
            circle.backgroundPaint.setColor(0xfff5f5f5);
            circle.backgroundPaint.setAlpha(153);
            circle.backgroundPaint.setStrokeWidth(0f);
        }
        // Given a single value, ValueAnimator treats it as the end value; this 840000 ms linear
        // run is cancelled by JunkScanActivity$13 once results are ready.
        circle.scanAnimator = ValueAnimator.ofFloat(1f);
        circle.scanAnimator.addUpdateListener(new RadarScanCircle$4(circle));
        circle.scanAnimator.setInterpolator(new LinearInterpolator());
        circle.scanAnimator.setDuration(840000).start();
        circle.scanHandler.sendEmptyMessage(100);
    }

    void showScanResult() {
        // A stopped screen just finishes with no result animation.
        if (!isStarted) {
            finish();
        } else {
            popBallContainer.setBackgroundColor(
                    JunkDataManager.getInstance().getProgressColor(new long[0]));

            // The reveal is centred horizontally, half a radar height above the container's
            // bottom.
            Animator animator1 = CircularRevealHelper.createCircularReveal(popBallContainer, popBallContainer.getWidth() / 2,
                    popBallContainer.getHeight() - radarScanCircle.getHeight() / 2,
                    radarScanCircle.getWidth(), 2);
            // Zero junk: the 10000 ms reveal eases to its midpoint within 450 ms and holds;
            // JunkScanActivity$14 runs at 1025 ms, fraction 0.1025, still in the hold, and leaves
            // the screen. The clean is recorded as done with size 0.
            if (JunkDataManager.getInstance().getTotalJunkSize() == 0) {
                animator1.setDuration(10000).setInterpolator(new EaseInOutInterpolator(0.045f, 0.0375f));
                popBallContainer.setVisibility(View.VISIBLE);
                animator1.start();
                sizeHandler.postDelayed(new JunkScanActivity$14(this), 1025);
                JunkDataManager.setLastCleanJunkSize(0);
                JunkDataManager.setCleanValidInCurrentSession(true);
                JunkDataManager.setRealCleanInCurrentSession(true);
                JunkDataManager.updateRealCleanTime();
            } else {
                // With junk, the 1400 ms reveal eases in for 0.32142857 * 1400 = 450 ms, holds
                // until 1025 ms, then eases out over the last 0.26785713 * 1400 = 375 ms, the same
                // window as the translation animator below.
                animator1.setDuration(1400).setInterpolator(new EaseInOutInterpolator(0.32142857f, 0.26785713f));
                final int junkLabelMarginBottom = getResources().getDimensionPixelSize(R.dimen.junk_label_margin_bottom);
                final int junkLabelMarginRight = getResources().getDimensionPixelSize(R.dimen.junk_label_margin_right);
                final int junkSizeMarginBottom = getResources().getDimensionPixelSize(R.dimen.junk_size_margin_bottom);
                final int junkUnitMarginBottom = getResources().getDimensionPixelSize(R.dimen.junk_unit_margin_bottom);
                final int junkSizeMarginLeft = getResources().getDimensionPixelSize(R.dimen.junk_size_margin_left);

                // Distances from popDescriptionLayout's bottom and right edges. The 10% terms give
                // where the size and unit edges sit after scaling to 0.8 about the default centre
                // pivot, and the unit's left also moves by 20% of the size text's width, the
                // amount that text narrows.
                final int popLabelBottom = popDescriptionLayout.getHeight() - popJunkLabel.getBottom();
                final int popLabelRight = popDescriptionLayout.getWidth() - popJunkLabel.getRight();
                final int popSizeBottom = (int) (popDescriptionLayout.getHeight() - popJunkSizeText.getBottom() + popJunkSizeText.getHeight() * 0.1f);
                final int popUnitBottom = (int) (popDescriptionLayout.getHeight() - popJunkUnitText.getBottom() + popJunkUnitText.getHeight() * 0.1f);
                final int popUnitLeft = (int) (popJunkUnitText.getLeft() + popJunkUnitText.getWidth() * 0.1f + popJunkSizeText.getWidth() * 0.2f);
                final int popSizeLeft = (int) (popJunkSizeText.getLeft() + popJunkSizeText.getWidth() * 0.1f);

                // Moves revealLayout from 0 to the app bar height minus the container height,
                // starting at 1025 ms when the reveal's hold ends.
                ValueAnimator translationAnimator = ObjectAnimator.ofFloat(revealLayout, "translationY", 0,
                        DisplayUtils.getDimension2(R.dimen.height_junk_app_bar) - popBallContainer.getHeight());

                translationAnimator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                translationAnimator.setDuration(375).setStartDelay(1025);
                translationAnimator.addUpdateListener(new JunkScanActivity$15(this, popLabelRight, junkLabelMarginRight,
                        popLabelBottom, junkLabelMarginBottom, popSizeBottom, junkSizeMarginBottom, junkSizeMarginLeft,
                        popSizeLeft, popUnitBottom, junkUnitMarginBottom, popUnitLeft));

                // Both description layouts pulse 1 to 1.1 to 1 over 375 ms from the start.
                ObjectAnimator animator4 = ObjectAnimator.ofFloat(popDescriptionLayout, "scaleX",
                        new float[]{1, 1.1f, 1});
                ObjectAnimator animator5 = ObjectAnimator.ofFloat(popDescriptionLayout, "scaleY",
                        new float[]{1, 1.1f, 1});
                ObjectAnimator animator6 = ObjectAnimator.ofFloat(junkDescriptionLayout, "scaleX",
                        new float[]{1, 1.1f, 1});
                ObjectAnimator animator7 = ObjectAnimator.ofFloat(junkDescriptionLayout, "scaleY",
                        new float[]{1, 1.1f, 1});
                AnimatorSet set3 = new AnimatorSet();
                set3.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                set3.playTogether(animator4, animator5, animator6, animator7);

                // The end listener fires after the longest child; the reveal and the delayed
                // translation both end at 1400 ms.
                AnimatorSet mAnimatorSet = new AnimatorSet();
                mAnimatorSet.addListener(new JunkScanActivity$16(this));
                mAnimatorSet.playTogether(animator1, translationAnimator, set3);
                mAnimatorSet.start();
                // Hides junkDescriptionLayout at once 450 ms in, 75 ms after its pulse ends.
                junkDescriptionLayout.animate().setDuration(0).alpha(0).setStartDelay(375 + 75).start();
            }
        }
    }

    /**
     * Posts JunkScanActivity$4. Before the common scan ends each call waits a growing delay; once
     * it ends, pending runs are dropped and the next runs at once.
     */
    void animateApkJunkSize() {
        long delay = commonScanDone ? 0 : appDelayCount++ * 300;
        if (commonScanDone) {
            apkHandler.removeCallbacksAndMessages(null);
        }
        apkHandler.postDelayed(new JunkScanActivity$4(this), delay);
    }

    /**
     * Message 1000 shows the next queued name, if any, and reposts itself every 160 ms until
     * checkAllScansDone or onDestroy removes it.
     */
    Handler textHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (textQueue.peek() != null) {
                        scanPackageNameText.setText(textQueue.poll());
                    }
                    sendEmptyMessageDelayed(1000, 160);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false)) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(665251);
            com.tormerio.app.analytics.Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax", "Type", "Junk");
        }
    }

    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and still falls through to the superclass handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen bright; ON_AFTER_RELEASE keeps it on a little
        // longer after release.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "JunkScanActivity");
        wakeLock.acquire();
    }

    /**
     * Refreshes the big total. Non-ending calls queue the optional text and post with delays of 0,
     * 300, 600 ms and so on; an ending call drops every pending sizeHandler post and runs at once.
     * The target sum is read when the post runs, not when it is scheduled.
     */
    void scheduleSizeAnimation(String text, boolean ending) {
        long delay = ending ? 0 : textDelayCount++ * 300;
        if (!TextUtils.isEmpty(text)) {
            textQueue.offer(text);
        }

        if (ending) {
            sizeHandler.removeCallbacksAndMessages(null);
        }
        sizeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sizeAnimator != null) {
                    sizeAnimator.cancel();
                    sizeAnimator.removeAllUpdateListeners();
                }
                // LongEvaluator keeps the values as long bytes, counting from the shown total to
                // the sum of all five sources.
                sizeAnimator = ValueAnimator.ofObject(new LongEvaluator(),
                        displayedTotalSize,
                        sizes.pathCacheSize + sizes.commonCacheSize + sizes.appJunkSize + sizes.memorySize + sizes.sysCacheSize);
                sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        displayedTotalSize = (long) animation.getAnimatedValue();
                        FileSize displaySize = new FileSize(displayedTotalSize);
                        junkSizeText.setText(displaySize.valueText);
                        junkUnitText.setText(displaySize.unit);
                        popJunkSizeText.setText(displaySize.valueText);
                        popJunkUnitText.setText(displaySize.unit);
                        // Over 70 MiB (73400320 bytes) and over 10 MiB (10485760 bytes) each pick
                        // a target color; at 10 MiB or less the color is left as it is.
                        if (displayedTotalSize > 70 * 1024 * 1024) {
                            radarScanCircle.setTargetColor(0xfff44336);
                        } else if (displayedTotalSize > 10 * 1024 * 1024) {
                            radarScanCircle.setTargetColor(0xffffbe00);
                        }
                    }
                });
                // Only the ending animation sets sizeAnimationDone, which JunkScanActivity$13
                // waits for.
                if (ending) {
                    sizeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            sizeAnimationDone = true;
                        }
                    });
                }
                sizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                // 1500 ms for the final count, 5000 ms for running updates.
                sizeAnimator.setDuration(ending ? 1500 : 5000).start();
            }
        }, delay);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isStarted lets showScanResult and JunkScanActivity$16 skip opening screens once the
        // activity is stopped.
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    /**
     * Runs the total-size posts and, from showScanResult, the delayed JunkScanActivity$14.
     */
    Handler sizeHandler = new Handler();

    private Handler systemHandler = new Handler();

    /**
     * Animates the system row from displayedSystemSize to sizes.sysCacheSize on systemHandler,
     * with the same delay pattern keyed on systemScanDone; once that flag is set it runs at once
     * for 1500 ms and flashes systemJunkIcon at the end.
     */
    void dismissDialog() {
        long delay = systemScanDone ? 0 : systemDelayCount++ * 300;

        if (systemScanDone) {
            systemHandler.removeCallbacksAndMessages(null);

        }
        systemHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (systemSizeAnimator != null) {
                    systemSizeAnimator.cancel();
                    systemSizeAnimator.removeAllUpdateListeners();
                }

                systemSizeAnimator = ValueAnimator.ofFloat(displayedSystemSize, sizes.sysCacheSize);

                systemSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        displayedSystemSize = ((Float) animation.getAnimatedValue()).longValue();
                        FileSize displaySize = new FileSize(displayedSystemSize);
                        systemJunkSizeText.setText(displaySize.displayText);


                    }
                });
                if (systemScanDone) {
                    systemSizeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            systemJunkIcon.startFlash(JunkDataManager.getInstance().getProgressColor(new long[]{sizes.sysCacheSize}));
                        }
                    });
                }
                systemSizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                systemSizeAnimator.setDuration(systemScanDone ? 1500 : 5000).start();

            }
        }, delay);
    }

    private Handler memoryHandler = new Handler();
    Handler apkHandler = new Handler();

    /**
     * Animates the memory row to memorySize + appJunkSize + pathCacheSize. The delay and icon
     * flash wait for all three of those scans, while the 1500 ms duration needs only
     * memoryScanDone.
     */
    void animateMemoryJunkSize() {
        long delay = isOtherScansDone() ? 0 : memoryDelayCount++ * 300;
        if (isOtherScansDone()) {
            memoryHandler.removeCallbacksAndMessages(null);
        }
        memoryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (memorySizeAnimator != null) {
                    memorySizeAnimator.cancel();
                    memorySizeAnimator.removeAllUpdateListeners();
                }

                memorySizeAnimator = ValueAnimator.ofFloat(displayedMemorySize, sizes.memorySize + sizes.appJunkSize + sizes.pathCacheSize);

                memorySizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        displayedMemorySize = ((Float) animation.getAnimatedValue()).longValue();
                        FileSize displaySize = new FileSize(displayedMemorySize);
                        memoryJunkSizeText.setText(displaySize.displayText);


                    }
                });
                if (isOtherScansDone()) {
                    memorySizeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            memoryJunkIcon.startFlash(JunkDataManager.getInstance().getProgressColor(new long[]{sizes.memorySize + sizes.appJunkSize + sizes.pathCacheSize}));
                        }
                    });
                }
                memorySizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                memorySizeAnimator.setDuration(memoryScanDone ? 1500 : 5000).start();
            }
        }, delay);
    }

    /**
     * True when the three sources shown in the memory row are done.
     */
    private boolean isOtherScansDone() {
        return (memoryScanDone && appJunkScanDone && pathScanDone);
    }

    /**
     * Called by every scan listener. Once all five flags are true it sets resultsReady, starts the
     * ending total animation, stops the ticker and hands junkItems to JunkDataManager; later calls
     * repeat these steps.
     */
    void checkAllScansDone() {
        if (systemScanDone && memoryScanDone && commonScanDone && appJunkScanDone && pathScanDone) {
            resultsReady = true;
            scheduleSizeAnimation(null, true);
            textHandler.removeMessages(1000);
            JunkDataManager.getInstance().junkItems = junkItems;
        }
    }

    private final class LongEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Example: start 1000, end 5000, fraction 0.25 gives 1000 + 4000 * 0.25 = 2000.
            long start = (long) startValue;
            long end = (long) endValue;
            long result = (long) ((end - start) * fraction + start);
            return result;
        }
    }

    // Eases in to the midpoint, holds there, then eases out to the end.
    private final class EaseInOutInterpolator implements Interpolator {
        /**
         * Shares of the duration spent easing in and easing out; the time between holds 0.5.
         */
        private float easeInFraction;
        private float easeOutFraction;

        EaseInOutInterpolator(float easeInPercentage, float easeOutPercentage) {
            easeInFraction = easeInPercentage;
            easeOutFraction = easeOutPercentage;
        }

        @Override
        public float getInterpolation(float x) {
            // Ease-in maps 0 to cos(pi)/4 + 0.25 = 0 and easeInFraction to cos(2pi)/4 + 0.25 =
            // 0.5; ease-out maps 1 - easeOutFraction to cos(pi)/4 + 0.75 = 0.5 and 1 to cos(2pi)/4
            // + 0.75 = 1.
            if (x < easeInFraction) {
                return (float) (Math.cos((1 / easeInFraction * x + 1) * Math.PI) / 4) + 0.25f;
            } else if (x < 1 - easeOutFraction) {
                return 0.5f;
            } else {
                return (float) (Math.cos((1 / easeOutFraction * (x - 1) + 2) * Math.PI) / 4) + 0.75f;
            }
        }
    }

}
