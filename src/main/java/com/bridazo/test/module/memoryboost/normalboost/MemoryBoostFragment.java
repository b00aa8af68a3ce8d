/*
 * Drives the memory page through one of three display states and hands off to the boost or
 * promotion screens. State 20 draws post-clean figures from stored session sizes. State 21 redraws
 * the result of a scan younger than SCAN_VALID_DURATION. State 17 starts a fresh scan whose items
 * collect in the MemoryBoostManager singleton while the circle animates up to the used percentage.
 * When that animation ends, the results appear and either the boost starts at once, for
 * notification and external-app launches, or the bottom panel and clean button fade in.
 */
package com.bridazo.test.module.memoryboost.normalboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleanManager.ItemCleanCallback;
import com.tormerio.device.clean.memory.MemoryCleanManager;
import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.common.MemoryUtils;
import com.bridazo.test.common.SystemInfo;
import com.bridazo.test.module.memoryboost.MemoryBoostColors;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostProvider;
import com.bridazo.test.module.memoryboost.view.MemoryScanCircle;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.view.FlashButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory page: scans running apps, fills the used-memory circle and starts the boost screen. Which
 * of the three display states runs is chosen each time onResume() below runs, from session clean flags
 * and the last scan time.
 */
public final class MemoryBoostFragment extends Fragment {
    /**
     * Public so the animator listener classes in this package can move and fade these four text
     * views; all are bound in onCreateView.
     */
    public TextView labelText;
    public TextView percentText;
    public TextView storageDescView;
    public TextView unitText;
    /**
     * Set in onAttach; the cast there requires the host activity to be a MainActivity.
     */
    MainActivity mainActivity;
    MemoryScanCircle scanCircle;
    /**
     * Accent colour for the size and boost-by texts: the last gradient colour in state 17, or
     * MemoryBoostColors.getColor in state 21.
     */
    int textColor;
    /**
     * Refilled with a copy of the scan results in onScanDone and then installed as the manager's
     * appMemories, so later readers of the manager see this list.
     */
    ArrayList<HSAppMemory> selectedMemories = new ArrayList<>();
    View bottomView;
    TextView sizeText;
    TextView boostByText;
    FlashButton cleanButton;
    TextView infoDownScanningText;
    private View circleContainer;
    private ViewGroup infoUpContainer;
    private ViewGroup infoDownContainer;
    private TextView freeText;
    private TextView boostByPrefixView;
    private TextView goodConditionDownView;
    private ValueAnimator stateAnimator;

    /**
     * Shared by the clean button, the optional circle click and the automatic launches in
     * onScanDone. A memory or power clean that counts for this session sends the user to
     * PromoteListActivity; only otherwise does the exit animation run and open
     * MemoryBoostActivity.
     */
    final void startBoost() {
        Analytics.logEvent("BoostPage_Boost_Clicked");
        PromoteHelper.preLoadPromoteAds(0);

        // A real clean is checked first and a merely valid clean second; both lead to the same
        // PromoteListActivity call with no transition animation.
        if (MemoryBoostProvider.isMemoryRealCleanInCurrentSession() || PowerBoostProvider.isRealCleanInCurrentSession()) {
            PromoteListActivity.start(mainActivity, -12417548, AppFramework.getContext().getString(R.string.memory_optimized), "");
            mainActivity.overridePendingTransition(R.anim.none, R.anim.none);
        } else if (MemoryBoostProvider.isMemoryCleanValidInCurrentSession() || PowerBoostProvider.isCleanValidInCurrentSession()) {
            PromoteListActivity.start(mainActivity, -12417548, AppFramework.getContext().getString(R.string.memory_optimized), "");
            mainActivity.overridePendingTransition(R.anim.none, R.anim.none);
        } else {
            // The 0-to-1 animator is used only for its fraction. Over 375 ms the bottom panel
            // rises by app_bar_disappear_translation and fades, the clean button fades, and the
            // activity's app bar follows the same offset.
            ValueAnimator animator = ValueAnimator.ofInt(0, 1);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The real-clean counter goes up only once the exit animation has ended, right
                    // before MemoryBoostActivity opens.
                    MemoryBoostProvider.setMemoryRealCleanCount(MemoryBoostProvider.getMemoryRealCleanCount() + 1);
                    Intent intent = new Intent(mainActivity, MemoryBoostActivity.class);
                    // Circle centre Y in its parent's coordinates is getTop() plus half the
                    // height; for example, top 120 px and height 600 px give 420.
                    intent.putExtra("EXTRA_MAIN_CIRCLE_CENTER_Y", scanCircle.getTop() + scanCircle.getHeight() /
                            2);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MemoryBoostActivity on the back
                    // stack instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mainActivity.startActivity(intent);
                    mainActivity.overridePendingTransition(R.anim.none, R.anim.none);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float offset = animation.getAnimatedFraction();
                    bottomView.setTranslationY(-(offset) * AppFramework.getContext().getResources().getDimensionPixelSize(R
                            .dimen.app_bar_disappear_translation));
                    bottomView.setAlpha(1.0f - offset);
                    cleanButton.setAlpha(1.0f - offset);
                    mainActivity.setAppBarOffset(offset);
                }
            });
            animator.setDuration(375);
            animator.start();
        }
    }

    /**
     * Applies one of three display states; 20, 17 and 21 are the only codes handled, and any other
     * value does nothing.
     */
    private void updateState(int state) {
        switch (state) {
            // memory was boosted recently: show the freed state
            case 20: {
                // State 20 shows the panel and button fully, hides the scanning text and both info
                // containers, and shows the good-condition text.
                bottomView.setTranslationY(0.0f);
                bottomView.setVisibility(View.VISIBLE);
                bottomView.setAlpha(1.0f);
                circleContainer.setTranslationY(0.0f);
                circleContainer.setAlpha(1.0f);
                cleanButton.setAlpha(1.0f);
                cleanButton.setVisibility(View.VISIBLE);
                infoDownScanningText.setVisibility(View.INVISIBLE);
                goodConditionDownView.setVisibility(View.VISIBLE);
                infoUpContainer.setVisibility(View.INVISIBLE);
                infoDownContainer.setVisibility(View.INVISIBLE);
                long totalMemory = MemoryBoostManager.getInstance().getTotalMemory();
                long usedMemory;
                // The more recent real clean, memory or power, supplies the used figure; equal
                // timestamps favour the memory clean.
                if (MemoryBoostProvider.getMemoryRealCleanTime() >= PowerBoostProvider.getRealCleanTime()) {
                    usedMemory = MemoryBoostProvider.getMemorySizeBeforeClean() - MemoryBoostProvider.getLastCleanedSize();
                    if (PowerBoostProvider.isCleanValidInCurrentSession()) {
                        long tempSize = PowerBoostProvider.getBeforeCleanMemoryUsedSize() - PowerBoostProvider.getCleanMemorySize();
                        // If the other kind of clean is also valid this session, used memory drops
                        // to 90% of that clean's result whenever that is not larger. For example,
                        // a 3 GB memory result and a 2.5 GB power result give min(3, 2.25) = 2.25
                        // GB.
                        if ((tempSize * 0.9f) <= usedMemory) {
                            usedMemory = (long) (tempSize * 0.9f);
                        }
                    }
                } else {
                    usedMemory = PowerBoostProvider.getBeforeCleanMemoryUsedSize() - PowerBoostProvider.getCleanMemorySize();
                    if (MemoryBoostProvider.isMemoryCleanValidInCurrentSession()) {
                        long tempSize = MemoryBoostProvider.getMemorySizeBeforeClean() - MemoryBoostProvider.getLastCleanedSize();
                        if ((tempSize * 0.9f) <= usedMemory) {
                            usedMemory = (long) (tempSize * 0.9f);
                        }
                    }
                }
                // Rounded percentage of the total; 2.25 GB used of 4 GB shows 56.
                percentText.setText(String.valueOf(Math.round(100.0f * usedMemory / totalMemory)));
                FileSize totalSize = new FileSize(totalMemory);
                FileSize usedSize = new FileSize(usedMemory);
                storageDescView.setText(usedSize.displayText + "/" + totalSize.displayText);
                // The expression reduces to usedMemory / totalMemory, the 0-to-1 fraction that
                // updateProgress takes, e.g. 0.5625.
                scanCircle.updateProgress((float) usedMemory * 100f / totalMemory / 100f);
                break;
            }
            // start a new memory scan
            case 17: {
                // cleanButton is bound in onCreateView, so this check skips the whole scan when
                // the view has not been created yet.
                if (cleanButton != null) {
                    // Switches to the scanning layout: the free and boost-by prefixes are reset,
                    // the info containers appear, the good-condition text hides and the button
                    // stays transparent.
                    freeText.setText(AppFramework.getContext().getString(R.string.memory_textinfo_free));
                    boostByPrefixView.setText(AppFramework.getContext().getString(R.string.memory_textinfo_down));
                    scanCircle.setClickable(false);
                    infoDownScanningText.setAlpha(1.0f);
                    cleanButton.setAlpha(0.0f);
                    bottomView.setVisibility(View.VISIBLE);
                    goodConditionDownView.setVisibility(View.INVISIBLE);
                    infoUpContainer.setVisibility(View.VISIBLE);
                    infoDownContainer.setVisibility(View.VISIBLE);
                    // Scan
                    scanCircle.startAngle = -90f;
                    scanCircle.sweepAngle = 0F;
                    scanCircle.invalidate();
                    // Clears the manager's previous result; onItemCleaned then rebuilds
                    // cleanableMemorySize from zero.
                    MemoryBoostManager.getInstance().scanFinished = false;
                    MemoryBoostManager.getInstance().cleanableMemorySize = 0;
                    // The pre-clean used size is total minus currently available memory; state 20
                    // and the 10% fallback in onScanDone read it back later.
                    MemoryBoostProvider.setMemorySizeBeforeClean(MemoryBoostManager.getInstance().getTotalMemory() - MemoryUtils.getAvailableMemory());
                    // Sent only to this app's own package, carrying the used percentage as a whole
                    // number; for example, 0.634 becomes 63.
                    Intent intent = new Intent("notification_toggle.ACTION_BOOST_SCAN");
                    intent.putExtra("EXTRA_BOOST_SCAN_PERCENT", Math.round(MemoryBoostManager.getInstance().getMemoryUsedPercent() * 100));
                    intent.setPackage(AppFramework.getContext().getPackageName());
                    mainActivity.sendBroadcast(intent);

                    // The same list object is installed in the manager and appended to by
                    // onItemCleaned, so the manager sees items as they arrive.
                    final ArrayList<HSAppMemory> memories = new ArrayList<>();
                    MemoryBoostManager.getInstance().appMemories = memories;
                    // Launcher and input-method packages are appended to the user's ignore list
                    // before the combined list is passed to removeWhiteList.
                    List<String> ignoreList = MemoryBoostProvider.getIgnoreList(mainActivity);
                    for (String pkg : SystemInfo.getLauncherPackages()) {
                        ignoreList.add(pkg);
                    }
                    for (String pkg : SystemInfo.getInputMethodPackages()) {
                        ignoreList.add(pkg);
                    }

                    MemoryCleanManager.InstanceHolder.getInstance().removeWhiteList(ignoreList);
                    // Only onStart and onItemCleaned are used. The cleanable total is the sum of
                    // the item sizes, not the value passed to onFinished.
                    MemoryCleanManager.InstanceHolder.getInstance().startClean(false, true, new ItemCleanCallback() {

                        @Override
                        public void onStart() {
                            // onResume compares this timestamp with SCAN_VALID_DURATION to choose
                            // state 21.
                            MemoryBoostManager.getInstance().lastScanTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onItemCleaned(HSAppMemory memory) {
                            memories.add(memory);
                            MemoryBoostManager.getInstance().cleanableMemorySize += memory.getSize();
                        }

                        @Override
                        public void onFinished(List<HSAppMemory> ps, long totalMemorySize) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }
                    });
                    long total = MemoryBoostManager.getInstance().getTotalMemory();
                    // With a zero total the circle never animates, so onScanDone never
                    // fires and the bottom panel stays as it was.
                    if (total > 0) {
                        // The bottom panel is made transparent here so that onScanDone's alpha
                        // check sees it as not yet shown.
                        bottomView.setTranslationY(0);
                        bottomView.setAlpha(0.0f);
                        circleContainer.setTranslationY(0);
                        circleContainer.setAlpha(1.0f);

                        // Percent and description start empty-looking; the PercentUpdateListener
                        // below fills them in as the circle grows.
                        percentText.setText("0");
                        storageDescView.setText(AppFramework.getContext().getString(R.string.storage_used_desc));
                        // The gradient is chosen from the used percentage on a 0-100 scale, and
                        // its last colour is kept for the result texts.
                        Integer[] gradientColors = MemoryBoostColors.getGradientColors(MemoryBoostManager.getInstance().getMemoryUsedPercent() * 100);
                        textColor = gradientColors[gradientColors.length - 1];
                        scanCircle.setScanColors(gradientColors);
                        scanCircle.setScanStartPercent(0);
                        // The circle animates from 0 up to the used fraction reported by the
                        // manager.
                        scanCircle.setScanDonePercentage(MemoryBoostManager.getInstance().getMemoryUsedPercent());
                        scanCircle.setPercentUpdateListener(new MemoryScanCircle.PercentUpdateListener() {
                            @Override
                            public void onPercentUpdate(float percent) {
                                // percent is a 0-to-1 fraction, so 0.5 shows 50 and half of total
                                // memory as used.
                                percentText.setText(String.valueOf(Math.round(percent * 100)));
                                storageDescView.setText(new FileSize((long) (percent * MemoryBoostManager.getInstance().getTotalMemory())).displayText + "/" + new FileSize(MemoryBoostManager.getInstance().getTotalMemory()).displayText);
                            }
                        });

                        scanCircle.setScanAnimationListener(new MemoryScanCircle.ScanAnimationListener() {
                            @Override
                            public void onScanDone() {
                                List<HSAppMemory> list = MemoryBoostManager.getInstance().appMemories;
                                long totalCleanMemory = MemoryBoostManager.getInstance().cleanableMemorySize;
                                // The reveal runs only while the bottom panel is hidden or
                                // transparent, so a repeated callback after the panel has faded in
                                // changes nothing.
                                if (bottomView.getVisibility() != View.VISIBLE || bottomView.getAlpha() == 0.0f) {
                                    MemoryBoostManager.getInstance().scanFinished = true;
                                    MemoryBoostManager.getInstance().appMemories = list;
                                    MemoryBoostManager.getInstance().cleanableMemorySize = totalCleanMemory;
                                    // With no cleanable items, the shown amount falls back to 10%
                                    // of the pre-clean used size; for example, 3000 MB used gives
                                    // 300 MB.
                                    if (MemoryBoostManager.getInstance().cleanableMemorySize == 0) {
                                        MemoryBoostManager.getInstance().cleanableMemorySize = (long) (MemoryBoostProvider.getMemorySizeBeforeClean() * 0.1f);
                                    }
                                    sizeText.setText(String.format("%s", new FileSize(MemoryBoostManager.getInstance().cleanableMemorySize).displayText));
                                    // getBoostPercent is a fraction, shown rounded with a percent
                                    // sign; for example, 0.27 shows 27%.
                                    boostByText.setText(String.format("%s%%", Math.round(MemoryBoostManager.getInstance().getBoostPercent() * 100)));
                                    sizeText.setTextColor(textColor);
                                    boostByText.setTextColor(textColor);
                                    // selectedMemories is cleared and refilled before it replaces
                                    // the scan list in the manager, so entries from an earlier
                                    // scan do not survive.
                                    selectedMemories.clear();
                                    selectedMemories.addAll(list);
                                    MemoryBoostManager.getInstance().appMemories = selectedMemories;
                                    // A launch from the memory notification boosts at once. Both
                                    // extras are reset first, so a later resume or scan does not
                                    // repeat it.
                                    if (mainActivity.getIntent() != null && mainActivity.getIntent().getBooleanExtra
                                            ("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false) && mainActivity
                                            .getIntent().getBooleanExtra("INTENT_EXTRA_IS_MEMORY_NOTIFICATION",
                                                    false)) {
                                        mainActivity.getIntent().putExtra(
                                                "INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false);
                                        mainActivity.getIntent().putExtra("INTENT_EXTRA_IS_MEMORY_NOTIFICATION",
                                                false);
                                        NotificationManager notificationManager = (NotificationManager) mainActivity
                                                .getSystemService(Context.NOTIFICATION_SERVICE);
                                        // Dismisses the notification by its id, and the panel and
                                        // button stay hidden while the boost starts.
                                        notificationManager.cancel(665250);
                                        bottomView.setVisibility(View.INVISIBLE);
                                        cleanButton.setVisibility(View.INVISIBLE);
                                        startBoost();
                                        Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax", "Type", "Memory");
                                    } else if (mainActivity.getIntent() != null && mainActivity.getIntent().getBooleanExtra
                                            ("INTENT_EXTRA_IS_FROM_EXTERNAL_APP", false)) {
                                        // For external-app launches the extra is cleared, the
                                        // boost starts, and MainActivity finishes 1000 ms later.
                                        mainActivity.getIntent().putExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_APP",
                                                false);
                                        bottomView.setVisibility(View.INVISIBLE);
                                        cleanButton.setVisibility(View.INVISIBLE);
                                        startBoost();
                                        // new Handler() binds to the calling thread's looper, here
                                        // the UI thread that delivers animation callbacks.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mainActivity.finish();
                                            }
                                        }, 1000);
                                    } else {
                                        // Built first and attached later to the bottom panel's
                                        // fade, so the clean button's grow-and-fade-in begins when
                                        // that fade starts.
                                        final AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                // The button fades to full alpha and scales to full
                                                // width over 175 ms after an 80 ms delay; its own
                                                // start callback below sets scaleX to 0.
                                                cleanButton.setScaleX(0.5f);
                                                cleanButton.animate().scaleX(1.0f).alpha(1f).setDuration(175).setStartDelay(80)
                                                        .setListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                // The circle becomes clickable again only after the
                                                                // button has fully appeared; state 17 disabled it
                                                                // when the scan began.
                                                                scanCircle.setClickable(true);
                                                                LocalStorage optimizerPreferences = LocalStorage.getInstance(AppFramework.getContext(),
                                                                        "optimizer_memory_boost");
                                                                // The PREF_BUTTON_HAD_FLASH preference limits the
                                                                // five-repeat flash to the first time it is not yet
                                                                // set, not every scan.
                                                                if (!optimizerPreferences.getBoolean("PREF_BUTTON_HAD_FLASH", false)) {
                                                                    optimizerPreferences.putBoolean("PREF_BUTTON_HAD_FLASH", true);
                                                                    cleanButton.setRepeatCount(5);
                                                                    cleanButton.startFlash();
                                                                }
                                                            }

                                                            @Override
                                                            public void onAnimationStart(Animator animation) {
                                                                cleanButton.setScaleX(0);
                                                            }
                                                        }).start();
                                            }
                                        };
                                        // fade out the scanning hint, then fade in the bottom panel
                                        infoDownScanningText.animate().alpha(0.0f).setDuration(187).setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // The listener built above fires when this 375 ms
                                                // fade starts, which is only after the 187 ms hint
                                                // fade has ended.
                                                bottomView.animate().alpha(1.0f).setDuration(375).setListener(listener).start();
                                            }
                                        }).start();
                                    }
                                }
                            }
                        });
                        // Starts the sweep; the percent and done listeners must be installed
                        // before this call.
                        scanCircle.startAnimation();
                    }
                }
                break;
            }
            // reuse the result of a recent scan
            case 21: {
                // State 21 redraws from the manager's stored scan without scanning again; the null
                // checks skip it before onCreateView has bound the views.
                if (percentText != null && storageDescView != null && sizeText != null && boostByText != null &&
                        scanCircle != null) {
                    textColor = MemoryBoostColors.getColor(MemoryBoostManager.getInstance().getMemoryUsedPercent() * 100);
                    percentText.setText(String.valueOf(Math.round(MemoryBoostManager.getInstance().getMemoryUsedPercent() * 100)));
                    // Used memory is recomputed from current available memory, while the cleanable
                    // size and boost percentage come from the earlier scan.
                    storageDescView.setText(new FileSize(MemoryBoostManager.getInstance().getTotalMemory() - MemoryUtils.getAvailableMemory())
                            .displayText + "/" + new FileSize(MemoryBoostManager.getInstance().getTotalMemory()).displayText);
                    sizeText.setText(String.format("%s", new FileSize(MemoryBoostManager.getInstance().cleanableMemorySize).displayText));
                    boostByText.setText(String.format("%s%%", Math.round(MemoryBoostManager.getInstance().getBoostPercent() * 100)));
                    boostByText.setTextColor(textColor);
                    sizeText.setTextColor(textColor);
                    bottomView.setVisibility(View.VISIBLE);
                    // Sets the ring straight to the used fraction instead of calling
                    // startAnimation.
                    scanCircle.updateProgress(MemoryBoostManager.getInstance().getMemoryUsedPercent());
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, which the lint suppression acknowledges, so the root's layout
        // params are not resolved against the container; the fragment manager attaches the
        // returned view.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_memory, null);

        scanCircle = (MemoryScanCircle) view.findViewById(R.id.fragment_memory_circle);
        // A tap on the circle starts a boost only when this remote flag is true; it defaults to
        // false.
        if (RemoteConfig.getBoolean(false, new String[]{"Application", "Modules", "MemoryBoost", "WhetherPieChartCanBeClicked"})) {
            scanCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startBoost();
                }
            });
        }
        circleContainer = view.findViewById(R.id.fragment_memory_vgCircle);
        bottomView = view.findViewById(R.id.fragment_memory_vgBottom);
        infoUpContainer = (ViewGroup) view.findViewById(R.id.fragment_memory_vgInfoUp);
        infoDownContainer = (ViewGroup) view.findViewById(R.id.fragment_memory_vgInfoDown);
        storageDescView = (TextView) view.findViewById(R.id.fragment_memory_tvStorageDesc);
        sizeText = (TextView) view.findViewById(R.id.fragment_memory_tvSize);
        percentText = (TextView) view.findViewById(R.id.fragment_memory_tvPercent);
        unitText = (TextView) view.findViewById(R.id.fragment_memory_tvUnit);
        labelText = (TextView) view.findViewById(R.id.fragment_memory_tvLabel);
        boostByText = (TextView) view.findViewById(R.id.fragment_memory_tvBoostBy);
        freeText = (TextView) view.findViewById(R.id.fragment_memory_tvFree);
        boostByPrefixView = (TextView) view.findViewById(R.id.fragment_memory_tvBoostByPrefix);
        infoDownScanningText = (TextView) view.findViewById(R.id.fragment_memory_tvInfoDownScanning);
        goodConditionDownView = (TextView) view.findViewById(R.id.fragment_memory_tvGoodCondition_down);
        cleanButton = (FlashButton) view.findViewById(R.id.fragment_memory_btnClean);
        // Unlike the circle, the clean button is always wired to start a boost.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBoost();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Requires a MainActivity host, because any other activity makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With lastScanTime at zero, the elapsed-time test in onResume measures the whole current
        // epoch time rather than the age of a scan kept in the singleton manager.
        MemoryBoostManager.getInstance().lastScanTime = 0;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Logs the page view when the page becomes visible while already resumed; onResume logs
        // the same event when the order is reversed.
        if (visible && isResumed()) {
            {
                // || binds tighter than ?:, so Clean_Status is "true" only when the memory clean
                // is neither valid nor real in this session.
                Analytics.logEventWithKeyValues("BoostPage_Viewed", "Clean_Status", String.valueOf(MemoryBoostProvider
                        .isMemoryCleanValidInCurrentSession() || (MemoryBoostProvider.isMemoryRealCleanInCurrentSession()) ?
                        false : true));
            }
        }
    }

    @Override
    public void onPause() {
        // Resets the circle on every pause; onResume then redraws it through updateState.
        scanCircle.reset();
        if (stateAnimator != null) {
            stateAnimator = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Opening from the memory notification clears the memory session flags and the scan time.
        // That forces state 17, unless a power-boost clean is still valid, which still selects
        // state 20.
        if (mainActivity.getIntent() != null && mainActivity.getIntent().getBooleanExtra(
                "INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false) && mainActivity.getIntent().getBooleanExtra(
                "INTENT_EXTRA_IS_MEMORY_NOTIFICATION", false)) {
            MemoryBoostProvider.setMemoryRealCleanInCurrentSession(false);
            MemoryBoostProvider.setMemoryCleanValidInCurrentSession(false);
            MemoryBoostManager.getInstance().lastScanTime = 0;
        }

        // Priority order: a valid clean of either kind shows state 20. Otherwise a scan within
        // SCAN_VALID_DURATION shows state 21, except for external-app launches, which need the
        // fresh scan of state 17 to reach their automatic boost.
        if (MemoryBoostProvider.isMemoryCleanValidInCurrentSession() || PowerBoostProvider.isCleanValidInCurrentSession
                ()) {
            updateState(20);
        } else if (System.currentTimeMillis() - MemoryBoostManager.getInstance().lastScanTime <= MemoryBoostManager.SCAN_VALID_DURATION
                && (mainActivity.getIntent() == null || !mainActivity.getIntent()
                .getBooleanExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_APP", false))) {
            updateState(21);
        } else {
            updateState(17);
        }
        // updateState runs before super.onResume(), so isResumed() is still false while it runs.
        super.onResume();

        if (getUserVisibleHint()) {
            {
                Analytics.logEventWithKeyValues("BoostPage_Viewed", "Clean_Status", String.valueOf(MemoryBoostProvider
                        .isMemoryCleanValidInCurrentSession() || (MemoryBoostProvider.isMemoryRealCleanInCurrentSession()) ?
                        false : true));
            }
        }
    }
}
