/*
 * Runs a memory clean while showing a CPU scan animation, then opens a result screen. onCreate
 * binds the views, sizes the shadow and thermometer from screen width, starts the clean and
 * temperature monitoring, and after 200 ms starts the repeating scan animator driven by the
 * numbered listener classes. The clean callback sets scanFinished and fills appList. The update
 * listener then ends the animator after a full cycle, and the end listeners fade out and navigate.
 * isStarted, set in onStart and cleared in onStop, blocks navigation while stopped.
 */
package com.bridazo.test.module.cpucooler;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppInfo;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.common.SystemInfo;
import com.bridazo.test.module.cpucooler.view.CpuScanTwinkleView;
import com.bridazo.test.module.cpucooler.view.CpuScanTwinkleView$1;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;

import java.util.ArrayList;
import java.util.List;

public class CpuScanActivity extends BaseDialogActivity {
    /**
     * Fields without private are read or written by the listener classes in this package.
     */
    ImageView scanLineView;
    RelativeLayout cpuWithFeetLayout;
    private ImageView cpuShadowView;
    private ImageView shadowMaskBlueView;
    RelativeLayout topLayerLayout;
    RelativeLayout scanAnimationLayout;
    ImageView scanMaskWhiteView;
    ImageView thermometerInnerBodyView;
    ImageView thermometerInnerTopView;
    TextView searchingHintView;
    private CpuScanTwinkleView cpuScanTwinkleView;
    private Toolbar toolbar;
    ObjectAnimator scanAnimator;

    /**
     * Set in onCreate from the chip height; the update listener uses them to pose the thermometer
     * fill.
     */
    float thermometerScaleRatio;
    float thermometerStretchHeight;

    /**
     * Written by the clean callback; read by the update listener and onStart.
     */
    boolean scanFinished = false;
    boolean isStarted = false;
    /**
     * Package names from the finished clean; when empty, the promote path is taken.
     */
    List<String> appList = new ArrayList<>();

    /**
     * Screen height minus status bar, in pixels; the base for the scan travel distance.
     */
    private final int scanAreaHeight = DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight();
    private final int screenWidth = DisplayUtils.getScreenWidth();


    /**
     * Kept so onDestroy can unregister the same callback instance.
     */
    private com.tormerio.device.clean.memory.MemoryCleanManager.ItemCleanCallback memoryListener;

    /**
     * Runs the delayed scan start; onDestroy clears its queue so the start can't run after
     * destroy.
     */
    private final Handler startHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_scan);

        scanLineView = (ImageView) findViewById(R.id.iv_scan_line);
        cpuWithFeetLayout = (RelativeLayout) findViewById(R.id.layout_cpu_with_feet);
        cpuShadowView = (ImageView) findViewById(R.id.iv_cpu_shadow);
        shadowMaskBlueView = (ImageView) findViewById(R.id.iv_shadow_mask_blue);
        topLayerLayout = (RelativeLayout) findViewById(R.id.layout_top_layer);
        scanAnimationLayout = (RelativeLayout) findViewById(R.id.scan_animation_layout);
        scanMaskWhiteView = (ImageView) findViewById(R.id.iv_scan_mask_white);
        thermometerInnerBodyView = (ImageView) findViewById(R.id.iv_thermometer_inner_body);
        thermometerInnerTopView = (ImageView) findViewById(R.id.iv_thermometer_inner_top);
        searchingHintView = (TextView) findViewById(R.id.tv_searching_hint);
        cpuScanTwinkleView = (CpuScanTwinkleView) findViewById(R.id.cpu_scan_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white_primary));
        toolbar.setTitle(getString(R.string.cpucooler_appbar_title));
        Drawable icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        icon.setColorFilter(getResources().getColor(R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(icon);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Chip height as if its body were a cube: the width fraction of the screen width divided
        // by the width-to-height ratio. Example: a width of 400 px and ratio 0.8 give 500 px.
        float cpuHeightIfRealCube = getResources().getFraction(R.fraction.cpu_width, screenWidth, 1)
                / getResources().getFraction(R.fraction.cpu_without_feet_width_divide_height, 1, 1);
        thermometerStretchHeight = getResources().getFraction(R.fraction.thermometer_stretch_height, (int) cpuHeightIfRealCube, 1);
        // Stretch divided by the maximum thermometer height; this is the share of body scale
        // removed in the starting pose.
        thermometerScaleRatio = thermometerStretchHeight
                / getResources().getFraction(R.fraction.thermometer_max_height, (int) cpuHeightIfRealCube, 1);

        // This starting pose equals the update listener's forward-run values at fraction 0, so the
        // first scan frame doesn't jump.
        thermometerInnerTopView.setTranslationY(thermometerStretchHeight);
        thermometerInnerBodyView.setScaleY(1 - thermometerScaleRatio);
        thermometerInnerBodyView.setTranslationY(thermometerStretchHeight / 2);

        float width = getResources().getFraction(R.fraction.cpu_width, screenWidth, 1);
        float height = width / getResources().getFraction(R.fraction.cpu_without_feet_width_divide_height, 1, 1);
        // Shadow geometry for a 40 degree angle. Example: width 200 gives totalHeight of about 238
        // − 200 = 38, and projectionLen of about 311 − 0.766 × 38 ≈ 282.
        double totalHeight = width / Math.tan(Math.toRadians(40f)) - width;
        double projectionLen = width / Math.sin(Math.toRadians(40f)) - Math.cos(Math.toRadians(40f)) * totalHeight;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cpuShadowView.getLayoutParams();
        lp.height = (int) projectionLen;
        // The shadow view is half as wide as it is long.
        lp.width = (int) (projectionLen * 0.5);

        cpuShadowView.setLayoutParams(lp);
        // The pivot sits at y = height, so scaling to height plus totalHeight grows away from that
        // line.
        shadowMaskBlueView.setPivotY(height);
        shadowMaskBlueView.setScaleY(((float) (totalHeight + height)) / height);
        shadowMaskBlueView.setTranslationY(-(height - width) / 2);
        // Rotates the shadow 40 degrees about its bottom-left corner, the same angle used in the
        // geometry above.
        cpuShadowView.setPivotX(0);
        cpuShadowView.setPivotY(lp.height);
        cpuShadowView.setRotation(40f);
        cpuShadowView.setTranslationY(-(height - width) / 2);

        // scanAnimator stays null until this runs 200 ms later, which is why onDestroy checks it.
        startHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The line travels from this fraction of scanAreaHeight to 0 and back, repeating
                // until the update listener ends it.
                final float baseTranslationY = getResources().getFraction(R.fraction.cpu_scan_area_height,
                        scanAreaHeight, 1);
                final int riseHeight = getResources().getDimensionPixelOffset(R.dimen.cpu_mask_rise_height);
                final int lineAlphaHeight = getResources().getDimensionPixelOffset(R.dimen.cpu_line_alpha_height);

                scanAnimator = ObjectAnimator.ofFloat(scanLineView, "translationY", baseTranslationY, 0);
                scanAnimator.setInterpolator(PathInterpolatorCompat.create(0.5f, 0f, 0.19f, 1f));
                scanAnimator.setDuration(2000);
                scanAnimator.setRepeatMode(ValueAnimator.REVERSE);
                scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scanAnimator.addListener(new CpuScanActivity$2(CpuScanActivity.this, baseTranslationY));
                scanAnimator.addUpdateListener(new CpuScanActivity$3(CpuScanActivity.this, baseTranslationY,
                        lineAlphaHeight, riseHeight));
                scanAnimator.start();
                // lazily create the twinkle runnable and post it to the view
                if (cpuScanTwinkleView.twinkleRunnable == null) {
                    cpuScanTwinkleView.twinkleRunnable = new CpuScanTwinkleView$1(cpuScanTwinkleView);
                }
                cpuScanTwinkleView.post(cpuScanTwinkleView.twinkleRunnable);
            }
        }, 200);
        // Starts the clean and temperature monitoring at once, alongside the delayed animation.
        dismissDialog();
        PromoteHelper.preLoadPromoteAds(3);
        // When opened from the system notification, this cancels that notification and logs the
        // entry; onNewIntent does the same for a reused instance.
        if (getIntent() != null && getIntent().getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false)){
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(665261);
            Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax","Type","Cpu");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the animator fires its end listener, which returns early because onStop has
        // already cleared isStarted.
        startHandler.removeCallbacksAndMessages(null);
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        cpuScanTwinkleView.removeCallbacks(cpuScanTwinkleView.twinkleRunnable);
        com.tormerio.device.clean.memory.MemoryCleanManager.InstanceHolder.getInstance().removeCallback(memoryListener);
        CpuCoolerManager.getInstance().stopMonitoring();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent && intent.getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false)){
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(665261);
            Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax","Type","Cpu");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        // Home finishes the activity, but the call still goes to super and returns its result.
        return super.onOptionsItemSelected(item);
    }

    private void dismissDialog() {
        // Joins the ignore list with launcher and input method packages and passes the result to
        // removeWhiteList before cleaning starts.
        ArrayList<String> whiteListArray = MemoryBoostProvider.getIgnoreList(CpuScanActivity.this);

        for (String launcherApp : SystemInfo.getLauncherPackages()) {
            whiteListArray.add(launcherApp);
        }

        for (String inputMethodApp : SystemInfo.getInputMethodPackages()) {
            whiteListArray.add(inputMethodApp);
        }

        com.tormerio.device.clean.memory.MemoryCleanManager.InstanceHolder.getInstance().removeWhiteList(whiteListArray);

        memoryListener = new com.tormerio.device.clean.memory.MemoryCleanManager.ItemCleanCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public void onItemCleaned(HSAppMemory appItem) {
            }

            // The only callback with an effect: marks the scan finished and replaces appList with
            // the cleaned package names; an empty cleanedList leads to the promote path.
            @Override
            public void onFinished(List<HSAppMemory> cleanedList, long cleanedSizes) {
                scanFinished = true;
                appList.clear();
                for (HSAppInfo hsAppInfo : cleanedList) {
                    appList.add(hsAppInfo.packageName);
                }
            }
        };

        com.tormerio.device.clean.memory.MemoryCleanManager.InstanceHolder.getInstance().cleanMemory(memoryListener);
        CpuCoolerManager.getInstance().startMonitoring();

    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
        // Covers a scan that finished while stopped: the end listeners skipped navigation then, so
        // it happens here.
        if (scanFinished) {
            if ((appList.size() == 0)) {
                openPromoteList();
            } else {
                openCpuDetail();
            }
        }
    }

    @Override
    protected void onStop() {
        isStarted = false;
        super.onStop();
    }

    /**
     * The cast holds because appList is created as an ArrayList and only cleared or appended. The
     * screen opens with no transition and this activity finishes.
     */
    final void openCpuDetail() {
        Intent intent = new Intent(this, CpuDetailActivity.class);
        intent.putStringArrayListExtra("EXTRA_KEY_APP_LIST", (ArrayList<String>) appList);
        intent.putExtra("EXTRA_KEY_FROM_SCAN", true);
        startActivity(intent);
        overridePendingTransition(R.anim.none, R.anim.none);
        finish();
    }

    final void openPromoteList() {
        // Tries the promote ad activity first with 3 and the result texts. Only if that returns
        // false does it open PromoteListActivity with the same texts. Either way this screen
        // finishes.
        if (!PromoteHelper.tryToStartPromoteAdActivity2(CpuScanActivity.this, 3,
                getString(R.string.cpucooler_appbar_title),
                getString(R.string.cpu_result_done_title),
                getString(R.string.cpu_result_done_subtitle_no_app))) {
            Intent promoteListIntent = new Intent(CpuScanActivity.this, PromoteListActivity.class);
            promoteListIntent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", getString(R.string.cpucooler_appbar_title));
            promoteListIntent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", getResources().getColor(R.color.primary_blue));
            promoteListIntent.putExtra("EXTRA_KEY_LABEL_TITLE",  getString(R.string.cpu_result_done_title));
            promoteListIntent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", getString(R.string.cpu_result_done_subtitle_no_app));
            promoteListIntent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 3);

            startActivity(promoteListIntent);
            overridePendingTransition(R.anim.none, R.anim.none);
        }
        finish();
    }
}
