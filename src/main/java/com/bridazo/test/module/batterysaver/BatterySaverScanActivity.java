package com.bridazo.test.module.batterysaver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.monitor.usage.AppUsageManager;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Battery saver scan. It asks the usage monitor which running apps use the battery while the scan
 * animation (BatterySaverScanAnimator) sweeps, then opens the detail screen with them, or the
 * promote screen when none is found. Right after a clean there is nothing to save, so it goes to
 * the promote screen at once; a scan shown less than two minutes ago is shown again unscanned.
 */
public class BatterySaverScanActivity extends BaseDialogActivity {

    /**
     * How long after the detail screen was left its apps are shown again without a scan.
     */
    private static final long RESULT_KEEP_TIME = 2 * 60 * 1000L;

    private BatterySaverScanAnimator scanAnimator;
    boolean scanFinished = false;
    /**
     * Set when the last sweep has ended with the result in.
     */
    boolean sweepsEnded = false;
    boolean isStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver_scan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white_primary));
        toolbar.setTitle(getString(R.string.battery_title));
        Drawable icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        icon.setColorFilter(getResources().getColor(R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(icon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        handleNotificationClick(getIntent());
        PromoteHelper.preLoadPromoteAds(4);

        BatterySaverAppLists appLists = BatterySaverAppLists.getInstance();
        if (!BatterySaverAppLists.isContentProviderInactive()) {
            openPromoteList();
        } else if (appLists.initialized && appLists.usageInfos != null && !appLists.usageInfos.isEmpty()
                && System.currentTimeMillis() - BatterySaverContentProvider.getDetailDisappearTime() < RESULT_KEEP_TIME) {
            openDetail(false);
        } else {
            View scanLayout = findViewById(R.id.battery_scan_layout);
            scanAnimator = new BatterySaverScanAnimator(this, scanLayout);
            // Posted, so the views are laid out and the sweep knows its height.
            scanLayout.post(scanAnimator.bubbleAnimRunnable);
            startScan();
        }
    }

    private void startScan() {
        AppUsageManager.InstanceHolder.getInstance().queryAppUsage(new AppUsageManager.AppUsageListener() {
            @Override
            public void onAppUsage(List<HSAppUsageInfo> appUsageInfoList) {
                List<HSAppUsageInfo> usageInfos = new ArrayList<>(appUsageInfoList);
                // The heaviest battery users first.
                Collections.sort(usageInfos, new Comparator<HSAppUsageInfo>() {
                    @Override
                    public int compare(HSAppUsageInfo first, HSAppUsageInfo second) {
                        return Float.compare(second.batteryShare, first.batteryShare);
                    }
                });
                onScanFinished(usageInfos);
            }

            @Override
            public void onFinished() {
                // The query ended without a result: nothing found.
                onScanFinished(new ArrayList<HSAppUsageInfo>());
            }
        });
    }

    /**
     * The apps are kept for the detail screen. The sweep under way is the last one.
     */
    final void onScanFinished(List<HSAppUsageInfo> usageInfos) {
        BatterySaverAppLists appLists = BatterySaverAppLists.getInstance();
        appLists.usageInfos = usageInfos;
        appLists.initialized = true;
        scanFinished = true;
        if (scanAnimator != null) {
            scanAnimator.phase = 2;
        }
    }

    /**
     * Called by the animator after each full sweep while phase is 2. Without a result yet it sweeps
     * once more.
     */
    final void stopScanningAndJump() {
        if (!scanFinished) {
            scanAnimator.phase = 1;
            BatterySaverScanAnimator.startMoveUpAnimation(scanAnimator);
            return;
        }
        sweepsEnded = true;
        if (scanAnimator.bubbleAnimatorSet != null) {
            scanAnimator.bubbleAnimatorSet.cancel();
        }
        // While stopped, onStart leaves the screen on return.
        if (isStarted) {
            openResult();
        }
    }

    private void openResult() {
        List<HSAppUsageInfo> usageInfos = BatterySaverAppLists.getInstance().usageInfos;
        if (usageInfos == null || usageInfos.isEmpty()) {
            openPromoteList();
        } else {
            openDetail(true);
        }
    }

    private void openDetail(boolean animate) {
        Intent intent = new Intent(this, BatterySaverDetailActivity.class);
        intent.putExtra("need_animation", animate);
        startActivity(intent);
        overridePendingTransition(R.anim.none, R.anim.none);
        finish();
    }

    /**
     * Entrance 4, as on the detail screen's done path.
     */
    private void openPromoteList() {
        if (!PromoteHelper.tryToStartPromoteAdActivity2(this, 4, getString(R.string.battery_title),
                getString(R.string.battery_optimizer), getString(R.string.battery_result_done_subtitle_no_app))) {
            Intent intent = new Intent(this, PromoteListActivity.class);
            intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", getString(R.string.battery_title));
            intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", getResources().getColor(R.color.primary_blue));
            intent.putExtra("EXTRA_KEY_LABEL_TITLE", getString(R.string.battery_optimizer));
            intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", getString(R.string.battery_result_done_subtitle_no_app));
            intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 4);
            startActivity(intent);
            overridePendingTransition(R.anim.none, R.anim.none);
        }
        finish();
    }

    /**
     * Opened from the system notification: that notification is cancelled and the click logged.
     */
    private void handleNotificationClick(Intent intent) {
        if (intent != null && intent.getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false)) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(665262);
            Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax", "Type", "Battery");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationClick(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
        // A scan whose last sweep ended while the screen was stopped.
        if (sweepsEnded) {
            openResult();
        }
    }

    @Override
    protected void onStop() {
        isStarted = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (scanAnimator != null) {
            scanAnimator.handler.removeCallbacksAndMessages(null);
            if (scanAnimator.bubbleAnimatorSet != null) {
                scanAnimator.bubbleAnimatorSet.cancel();
            }
            if (scanAnimator.moveUpAnimator != null) {
                scanAnimator.moveUpAnimator.cancel();
            }
            if (scanAnimator.moveDownAnimator != null) {
                scanAnimator.moveDownAnimator.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
