/*
 * Shows the memory boost page, built from a scan circle, percent and size labels and a clean
 * button. A click routes the user to a result list, a scan screen or a details screen. The route
 * depends on clean and scan state held by PowerBoostProvider and the PowerBoostManager singleton.
 * onAttach keeps the host MainActivity, onCreate marks the shared scan as not completed, and
 * onResume picks a display state through updateStateView. A page-view analytics event is sent when
 * the page is both visible and resumed, from setUserVisibleHint or onResume.
 */
package com.bridazo.test.module.memoryboost.powerboost;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.common.MemoryUtils;
import com.bridazo.test.module.memoryboost.MemoryBoostColors;
import com.bridazo.test.module.memoryboost.view.MemoryScanCircle;
import com.bridazo.test.module.memoryboost.view.FillUpdateListener;
import com.bridazo.test.module.memoryboost.view.ScanEndListener;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.view.FlashButton;

public final class BoostPageFragment extends Fragment {
    private ValueAnimator scanAnimator;
    /**
     * Host activity kept by onAttach; both click handlers use it as the Context for every launch,
     * so they assume the fragment is attached.
     */
    MainActivity mainActivity;
    public TextView storageDescText;
    private View circleView;
    private View bottomView;
    public TextView percentText;
    public TextView unitText;
    public TextView labelText;
    private ViewGroup infoUpGroup;
    private ViewGroup infoDownGroup;
    private TextView sizeText;
    private TextView boostByText;
    private TextView freeText;
    private TextView boostByPrefixText;
    private TextView infoDownScanningText;
    private TextView goodConditionDownText;
    private FlashButton cleanButton;

    private MemoryScanCircle scanCircle;

    /**
     * Cleared on every onResume() call in this file. While it is false, the scan branch in the click
     * handlers is reached only through isScanExpired().
     */
    boolean shouldStartScan = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the layout's root element are ignored.
        View ret = inflater.inflate(R.layout.fragment_memory, null);

        scanCircle = (MemoryScanCircle) ret.findViewById(R.id.fragment_memory_circle);
        // Set listener only when user click on circle is allowed
        if (RemoteConfig.getBoolean(false,
                new String[]{"Application", "Modules", "MemoryBoost", "WhetherPieChartCanBeClicked"})) {
            // The remote flag defaults to false, so without that config the circle gets no
            // listener and only the clean button reacts.
            scanCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Analytics.logEvent("BoostPage_Boost_Clicked");
                    PromoteHelper.preLoadPromoteAds(0);

                    // Branches are tried in order and the first match wins. A clean done this
                    // session, real or still valid, shows the optimized result list. Otherwise a
                    // scan starts when one is pending and no clean was requested, or when the last
                    // scan has expired. Otherwise stored scan results open the details screen, and
                    // with no results the result list is shown.
                    if (PowerBoostProvider.isRealCleanInCurrentSession()) {
                            PromoteListActivity.start(mainActivity,
                                    mainActivity.getResources().getColor(R.color.primary_blue),
                                    AppFramework.getContext().getString(R.string.memory_optimized), "");
                            mainActivity.overridePendingTransition(R.anim.none, R.anim.none);

                    } else if (PowerBoostProvider.isCleanValidInCurrentSession()) {
                        PromoteListActivity.start(mainActivity,
                                mainActivity.getResources().getColor(R.color.primary_blue),
                                AppFramework.getContext().getString(R.string.memory_optimized), "");
                        mainActivity.overridePendingTransition(R.anim.none, R.anim.none);
                    } else if ((shouldStartScan && !PowerBoostManager.getInstance().cleanRequested)
                            || PowerBoostManager.getInstance().isScanExpired()) {
                        // Example: with a 120 s expiry and a completed scan 90 s ago,
                        // isScanExpired() is false and control falls through to the scanned-apps
                        // check.
                        final Intent intent = new Intent(mainActivity, PowerBoostScanActivity.class);
                        intent.putExtra("ENTER_SCAN_FROM", 0);
                        startActivity(intent);
                    } else if (PowerBoostManager.getInstance().scannedApps != null && !PowerBoostManager.getInstance().scannedApps.isEmpty()) {
                        // Reached only with a non-empty scannedApps list; a null or empty list
                        // falls through to the result list.
                        final Intent intent1 = new Intent(mainActivity, PowerBoostDetailsActivity.class);
                        intent1.putExtra("INTENT_NEED_APPBAR_LAYOUT_ANIMATION", false);
                        startActivity(new Intent(mainActivity, PowerBoostDetailsActivity.class));
                    } else {
                        PromoteListActivity.start(mainActivity,
                                mainActivity.getResources().getColor(R.color.primary_blue),
                                AppFramework.getContext().getString(R.string.memory_optimized), "");
                        mainActivity.overridePendingTransition(R.anim.none, R.anim.none);
                    }
                }
            });
        }
        // These fields are filled once per view creation; onPause and updateStateView dereference
        // them, so neither may run before onCreateView.
        circleView = ret.findViewById(R.id.fragment_memory_vgCircle);
        bottomView = ret.findViewById(R.id.fragment_memory_vgBottom);
        infoUpGroup = (ViewGroup) ret.findViewById(R.id.fragment_memory_vgInfoUp);
        infoDownGroup = (ViewGroup) ret.findViewById(R.id.fragment_memory_vgInfoDown);
        storageDescText = (TextView) ret.findViewById(R.id.fragment_memory_tvStorageDesc);
        sizeText = (TextView) ret.findViewById(R.id.fragment_memory_tvSize);
        percentText = (TextView) ret.findViewById(R.id.fragment_memory_tvPercent);
        unitText = (TextView) ret.findViewById(R.id.fragment_memory_tvUnit);
        labelText = (TextView) ret.findViewById(R.id.fragment_memory_tvLabel);
        boostByText = (TextView) ret.findViewById(R.id.fragment_memory_tvBoostBy);
        freeText = (TextView) ret.findViewById(R.id.fragment_memory_tvFree);
        boostByPrefixText = (TextView) ret.findViewById(R.id.fragment_memory_tvBoostByPrefix);
        infoDownScanningText = (TextView) ret.findViewById(R.id.fragment_memory_tvInfoDownScanning);
        goodConditionDownText = (TextView) ret.findViewById(R.id.fragment_memory_tvGoodCondition_down);

        cleanButton = (FlashButton) ret.findViewById(R.id.fragment_memory_btnClean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                Analytics.logEvent("BoostPage_Boost_Clicked");
                PromoteHelper.preLoadPromoteAds(0);


                // Same routing as the circle handler, so a change to one must be copied to the
                // other to keep both entry points alike.
                if (PowerBoostProvider.isRealCleanInCurrentSession()) {
                        PromoteListActivity.start(mainActivity,
                                mainActivity.getResources().getColor(R.color.primary_blue),
                                AppFramework.getContext().getString(R.string.memory_optimized), "");
                        mainActivity.overridePendingTransition(R.anim.none, R.anim.none);

                } else if (PowerBoostProvider.isCleanValidInCurrentSession()) {
                    PromoteListActivity.start(mainActivity,
                            mainActivity.getResources().getColor(R.color.primary_blue),
                            AppFramework.getContext().getString(R.string.memory_optimized), "");
                    mainActivity.overridePendingTransition(R.anim.none, R.anim.none);
                } else if ((shouldStartScan && !PowerBoostManager.getInstance().cleanRequested)
                        || PowerBoostManager.getInstance().isScanExpired()) {
                    final Intent intent = new Intent(mainActivity, PowerBoostScanActivity.class);
                    intent.putExtra("ENTER_SCAN_FROM", 0);
                    startActivity(intent);
                } else if (PowerBoostManager.getInstance().scannedApps != null && !PowerBoostManager.getInstance().scannedApps.isEmpty()) {
                    final Intent intent1 = new Intent(mainActivity, PowerBoostDetailsActivity.class);
                    intent1.putExtra("INTENT_NEED_APPBAR_LAYOUT_ANIMATION", false);
                    startActivity(new Intent(mainActivity, PowerBoostDetailsActivity.class));
                } else {
                    PromoteListActivity.start(mainActivity,
                            mainActivity.getResources().getColor(R.color.primary_blue),
                            AppFramework.getContext().getString(R.string.memory_optimized), "");
                    mainActivity.overridePendingTransition(R.anim.none, R.anim.none);
                }
            }
        });

        return ret;
    }

    @Override
    public final void onAttach(final Activity activity) {
        // The cast throws ClassCastException when the fragment is hosted by any other activity.
        mainActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting the shared flag makes isScanExpired() return true until scanCompleted becomes
        // true again, so a freshly created page treats any earlier scan as stale.
        PowerBoostManager.getInstance().scanCompleted = false;
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed()) {
                // Logs only when already resumed; if the page becomes visible first, onResume
                // sends the event instead. Clean_Status is "true" when neither a valid nor a real
                // clean happened this session.
                Analytics.logEventWithKeyValues("BoostPage_Viewed", "Clean_Status",
                        String.valueOf(!PowerBoostProvider.isCleanValidInCurrentSession()
                                && !PowerBoostProvider.isRealCleanInCurrentSession()));
            }
        }
    }

    @Override
    public final void onPause() {
        // The circle is reset on every pause; onResume redraws it through updateStateView only
        // when a clean is still valid.
        scanCircle.reset();
        if (scanAnimator != null) {
            scanAnimator = null;
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        new StringBuilder("CleanValidInCurrentSession = ").append(PowerBoostProvider.isCleanValidInCurrentSession())
                .append("  powerBoostScanExpired = ").append(PowerBoostManager.getInstance().isScanExpired());
        shouldStartScan = false;
        // A still-valid clean takes priority over an expired scan; when neither holds,
        // updateStateView is not called and the views keep what they last showed.
        if (PowerBoostProvider.isCleanValidInCurrentSession()) {
            updateStateView(20);
        } else if (PowerBoostManager.getInstance().isScanExpired()) {
            updateStateView(17);
        }
        super.onResume();

        // Together with the isResumed() check in setUserVisibleHint, this sends the event each
        // time the page is resumed while visible.
        if (getUserVisibleHint()) {
            Analytics.logEventWithKeyValues("BoostPage_Viewed", "Clean_Status",
                    String.valueOf(!PowerBoostProvider.isCleanValidInCurrentSession()
                            && !PowerBoostProvider.isRealCleanInCurrentSession()));
        }
    }

    /**
     * Percent fields are treated as fractions of 1 and multiplied by 100 for display; for example,
     * 0.5 is shown as 50.
     */
    float baselinePercent;
    /**
     * Assigned only in state 20 but read by the state 18 percent listener, so that listener
     * computes sizes from 0 until state 20 has run once.
     */
    long totalMemory;
    float freedPercent;
    float scanPercent;
    /**
     * Applies one display state. 19 restores position and opacity and draws scanPercent; 20 shows
     * the post-clean summary; 18 colors the circle and animates it. Any other value matches no
     * case and leaves the views unchanged.
     */
    private void updateStateView(int cleanStatus) {
        switch (cleanStatus) {
            case 19:
                // State 19 leaves texts and visibilities as they were; it only resets offsets,
                // opacity and the circle's progress.
                bottomView.setTranslationY(0.0f);
                bottomView.setAlpha(1.0f);
                circleView.setTranslationY(0.0f);
                circleView.setAlpha(1.0f);
                cleanButton.setAlpha(1.0f);
                scanCircle.updateProgress(scanPercent);
                break;
            case 20:
                bottomView.setTranslationY(0.0f);
                bottomView.setVisibility(View.VISIBLE);
                bottomView.setAlpha(1.0f);
                circleView.setTranslationY(0.0f);
                circleView.setAlpha(1.0f);
                cleanButton.setAlpha(1.0f);
                infoDownScanningText.setVisibility(View.INVISIBLE);
                goodConditionDownText.setVisibility(View.VISIBLE);
                infoUpGroup.setVisibility(View.INVISIBLE);
                infoDownGroup.setVisibility(View.INVISIBLE);
                // Example: 3,000,000,000 bytes used before the clean minus a clean size of
                // 1,000,000,000 gives 2,000,000,000. With 4,000,000,000 total, the label reads 50
                // and the circle gets 0.5.
                final long freedMemorySize = PowerBoostProvider.getBeforeCleanMemoryUsedSize() - PowerBoostProvider.getCleanMemorySize();

                totalMemory = MemoryUtils.getTotalMemory();
                percentText.setText(String.valueOf(Math.round(freedMemorySize * 100.0f / totalMemory)));
                final FileSize totalMemoryFilesize = new FileSize(totalMemory);
                final FileSize availableMemoryFileSize = new FileSize(freedMemorySize);
                storageDescText.setText(availableMemoryFileSize.displayText + "/" + totalMemoryFilesize.displayText);
                // Divides by 100 again, so the circle gets the same ratio as a fraction rather
                // than as a percent.
                scanCircle.updateProgress((freedMemorySize * 100.0f / totalMemory) / 100.0f);
                break;
            case 18:
                bottomView.setTranslationY(0.0f);
                bottomView.setAlpha(1.0f);
                circleView.setTranslationY(0.0f);
                circleView.setAlpha(1.0f);
                cleanButton.setAlpha(1.0f);

                freeText.setText(AppFramework.getContext().getString(R.string.memory_textinfo_freed));
                boostByPrefixText.setText(AppFramework.getContext().getString(R.string.memory_textinfo_down_boosted));

                // Text color comes from freedPercent on a 0–100 scale, while the circle palette
                // below comes from scanPercent.
                int colorDown = MemoryBoostColors.getColor(freedPercent * 100);
                sizeText.setTextColor(colorDown);
                boostByText.setTextColor(colorDown);

                // Example: scanPercent 0.634 becomes 63.4 and rounds to 63.
                percentText.setText(String.valueOf(Math.round(scanPercent * 100)));
                scanCircle.setScanColors(MemoryBoostColors.getColorPalette(scanPercent * 100));
                scanCircle.setScanStartPercent(scanPercent);
                scanCircle.setScanDonePercentage(freedPercent);

                scanCircle.setPercentUpdateListener(new MemoryScanCircle.PercentUpdateListener() {
                    @Override
                    public void onPercentUpdate(final float percent) {
                        percentText.setText(String.valueOf(Math.round(percent * 100)));
                        freedPercent = scanPercent - baselinePercent;
                        final FileSize totalMemoryFilesize = new FileSize(totalMemory);
                        final FileSize availableMemoryFileSize = new FileSize((long) (totalMemory * percent));
                        storageDescText.setText(availableMemoryFileSize.displayText + "/" + totalMemoryFilesize.displayText);
                    }
                });

                // Animate the circle from its start percent to its done percent
                MemoryScanCircle mScanCircle = scanCircle;
                ValueAnimator percentAnimator = ValueAnimator.ofFloat(mScanCircle.startPercent, mScanCircle.donePercent);
                // FillUpdateListener gets each animated value and ScanEndListener gets the end of
                // the set; both are bound to this circle.
                percentAnimator.addUpdateListener(new FillUpdateListener(mScanCircle));
                mScanCircle.animatorSet = new AnimatorSet();
                // Duration set on the AnimatorSet applies to its child animators, so the fill
                // takes 650 ms with ease-in-out.
                mScanCircle.animatorSet.setDuration(650L).setInterpolator(new AccelerateDecelerateInterpolator());
                mScanCircle.animatorSet.playTogether(percentAnimator);
                mScanCircle.animatorSet.addListener(new ScanEndListener(mScanCircle));
                mScanCircle.animatorSet.start();
                break;
            default:
                break;
        }
    }
}
