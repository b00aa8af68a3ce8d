/*
 * Shows a storage-usage circle and a junk-size summary, and sends taps on the circle or the clean
 * button to one of three screens. onAttach keeps the host MainActivity, and onCreateView binds the
 * views, works out the used-storage fraction and wires both click handlers. When cached junk data
 * has expired and no clean is valid this session, onCreateView also starts a system-cache pre-scan
 * that fills systemJunkList and junkBytes. refreshContent runs from onResume and
 * setUserVisibleHint; it sets the summary text and colours, and on its first call it plays the
 * circle's count-up, then reveals the junk-found layout and the button and enables clicks.
 */
package com.bridazo.test.module.junkclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner;
import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.junkclean.data.JunkDataManager;
import com.bridazo.test.module.junkclean.util.JunkPrefs;
import com.bridazo.test.module.junkclean.view.PercentScanCircle;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.common.DeviceUtils;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.view.FlashButton;

import java.util.ArrayList;
import java.util.List;

public final class JunkMainFragment extends Fragment {
    /**
     * Public so that the update listener in JunkMainFragment$3 can slide and fade it;
     * storageDescText is likewise public for JunkMainFragment$5.
     */
    public TextView percentText;
    public TextView storageDescText;
    PercentScanCircle scanCircle;
    /**
     * Null until onAttach; while it is null, both click handlers only log the tap event and do not
     * navigate.
     */
    MainActivity mainActivity;
    FlashButton cleanButton;
    /**
     * Filled by the pre-scan's onSuccess with caches of 13312 bytes or more, then handed to
     * JunkScanActivity; it stays empty if the pre-scan did not run, has not finished or failed.
     */
    ArrayList<HSAppSysCache> systemJunkList = new ArrayList<>();
    private TextView junkSizeText;
    private TextView junkDescText;
    private View junkDescLayout;
    View junkFoundLayout;
    /**
     * Set on the first refreshContent call, so the count-up, the click locking and the reveal run
     * once per fragment instance.
     */
    private boolean scanAnimStarted;
    /**
     * Junk shown in the summary: the pre-scan adds to it item by item, and refreshContent may
     * replace it with 0 or with the stored total, depending on the session state.
     */
    long junkBytes;
    /**
     * Read once in onCreateView; onScanPercentChanged scales it by the circle's rate to build the
     * used/total text.
     */
    long totalStorageBytes;
    /**
     * Public so that JunkMainFragment$4 can animate it; unitLabel is animated by
     * JunkMainFragment$3.
     */
    public View junkLabel;
    public View unitLabel;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_junk, null);
        View centerView = rootView;
        scanCircle = (PercentScanCircle) centerView.findViewById(R.id.storage_scan_circle);
        storageDescText = (TextView) centerView.findViewById(R.id.storage_description);
        junkDescText = (TextView) centerView.findViewById(R.id.main_junk_desc_view);

        junkDescLayout = centerView.findViewById(R.id.junk_description_layout);
        junkFoundLayout = centerView.findViewById(R.id.junk_found_layout);

        junkSizeText = (TextView) centerView.findViewById(R.id.main_junk_size);
        cleanButton = (FlashButton) centerView.findViewById(R.id.clean_button);
        percentText = (TextView) centerView.findViewById(R.id.percent);
        junkLabel = centerView.findViewById(R.id.junk_label);
        unitLabel = centerView.findViewById(R.id.unit);

        // Used bytes are total minus usable external storage; the fraction is rounded to two
        // decimals, e.g. 48 of 64 GB gives 0.75, and 0.7534 becomes 75.34, rounds to 75, and ends
        // as 0.75.
        totalStorageBytes = DeviceUtils.getTotalExternalStorage();
        long usedStorageBytes = totalStorageBytes - DeviceUtils.getUsableExternalStorage();
        float scanPercent;
        // A total of zero or less would make the division give NaN or infinity, so the circle
        // shows 0 instead.
        if (totalStorageBytes <= 0) {
            scanPercent = 0f;
        } else {
            scanPercent = Math.round((float) usedStorageBytes / (float) totalStorageBytes * 100) / 100f;
        }
        scanCircle.setScanPercent(scanPercent);

        // Only when this remote config value is true does the circle get a click handler;
        // otherwise taps on it do nothing.
        if (RemoteConfig.getBoolean(false, new String[]{"Application", "Modules", "Junk", "WhetherPieChartCanBeClicked"})) {
            scanCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent("Clean_MainPage_BtnClean_Clicked");
                    if (mainActivity != null) {
                        // Three routes: a clean already valid this session goes to a promote
                        // screen, fresh junk data opens the detail page, and expired data animates
                        // out and opens the scan screen.
                        if (JunkDataManager.isCleanValidInCurrentSession()) {
                            // The PromoteListActivity fallback starts only when this call returns
                            // false.
                            if (!PromoteHelper.tryToStartPromoteAdActivity2(mainActivity, 1, DisplayUtils.getString2(R.string.clean1), DisplayUtils.getString2(R.string.optimized), "")) {
                                Intent intent = new Intent(mainActivity, PromoteListActivity.class);
                                intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", DisplayUtils.getString2(R.string.clean1));
                                // Same colour literal that refreshContent uses for the
                                // cleaned-size text.
                                intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", 0xFF4285F4);
                                intent.putExtra("EXTRA_KEY_LABEL_TITLE", DisplayUtils.getString2(R.string.optimized));
                                intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", DisplayUtils.getString2(R.string.your_phone_cleaned));
                                intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 1);
                                JunkMainFragment.this.startActivity(intent);
                                mainActivity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.keep_state_out);
                            }
                        } else {
                            if (!JunkDataManager.getInstance().isDataExpired()) {
                                // SINGLE_TOP with CLEAR_TOP reuses an existing JunkDetailActivity
                                // and drops activities above it, rather than stacking a new copy.
                                mainActivity.startActivity(new Intent(mainActivity, JunkDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                Analytics.logEventWithKeyValues("Clean_DetailPage_Viewed", "From", "From = CleanPage");
                            } else {
                                // Over 225 ms the junk-found layout and the button rise by
                                // app_bar_disappear_translation and fade to 0, while the app bar
                                // offset goes from 0 to 1; onResume undoes the rise and fade when
                                // the user comes back.
                                ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
                                va.setDuration(225).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float value = animation.getAnimatedFraction();
                                        junkFoundLayout.setTranslationY(-value * DisplayUtils.getDimension2(R.dimen.app_bar_disappear_translation));
                                        junkFoundLayout.setAlpha(1f - value);
                                        cleanButton.setTranslationY(-value * DisplayUtils.getDimension2(R.dimen.app_bar_disappear_translation));
                                        cleanButton.setAlpha(1f - value);
                                        mainActivity.setAppBarOffset(value);
                                    }
                                });
                                va.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        Intent intent = new Intent(mainActivity, JunkScanActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // The scan screen receives the pre-scanned caches, the
                                        // circle's top and its colour, so it can lay out its own
                                        // circle in the same place.
                                        intent.putParcelableArrayListExtra("EXTRA_PREVIEW_SYSTEM_JUNK", systemJunkList);
                                        intent.putExtra("EXTRA_MAIN_CIRCLE_MARGIN_TOP", scanCircle.getTop());
                                        intent.putExtra("EXTRA_PREVIEW_COLOR", scanCircle.getColor());
                                        mainActivity.startActivity(intent);
                                        mainActivity.overridePendingTransition(R.anim.none, R.anim.none);
                                    }
                                });
                                va.start();
                                // Runs right after start(), so ads load while the 225 ms exit
                                // animation plays.
                                PromoteHelper.preLoadPromoteAds(1);
                            }
                        }
                    }
                    // Buckets use strict upper bounds: 0.75 fails < 0.7 and passes < 0.8, giving
                    // "71-80", while exactly 0.1 lands in "11-20". This event is logged even when
                    // mainActivity is null.
                    Analytics.logEventWithKeyValues("Clean_MainPage_Circle_Clicked", "Storage", scanPercent < 0.1 ? "1-10" :
                            (scanPercent < 0.2 ? "11-20" :
                                    (scanPercent < 0.3 ? "21-30" :
                                            (scanPercent < 0.4 ? "31-40" :
                                                    (scanPercent < 0.5 ? "41-50" :
                                                            (scanPercent < 0.6 ? "51-60" :
                                                                    (scanPercent < 0.7 ? "61-70" :
                                                                            (scanPercent < 0.8 ? "71-80" :
                                                                                    (scanPercent < 0.9 ? "81-90" :
                                                                                            "91-100")))))))));
                }
            });
        }

        // Same routing as the circle handler, without the storage-bucket event; a change to one
        // needs the same change in the other.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("Clean_MainPage_BtnClean_Clicked");
                if (mainActivity != null) {
                    if (JunkDataManager.isCleanValidInCurrentSession()) {
                        if (!PromoteHelper.tryToStartPromoteAdActivity2(mainActivity, 1, DisplayUtils.getString2(R.string.clean1), DisplayUtils.getString2(R.string.optimized), "")) {
                            Intent intent = new Intent(mainActivity, PromoteListActivity.class);
                            intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", DisplayUtils.getString2(R.string.clean1));
                            intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", 0xFF4285F4);
                            intent.putExtra("EXTRA_KEY_LABEL_TITLE", DisplayUtils.getString2(R.string.optimized));
                            intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", DisplayUtils.getString2(R.string.your_phone_cleaned));
                            intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 1);
                            JunkMainFragment.this.startActivity(intent);
                            mainActivity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.keep_state_out);
                        }
                    } else {
                        if (!JunkDataManager.getInstance().isDataExpired()) {
                            mainActivity.startActivity(new Intent(mainActivity, JunkDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            Analytics.logEventWithKeyValues("Clean_DetailPage_Viewed", "From", "From = CleanPage");
                        } else {
                            ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
                            va.setDuration(225).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = animation.getAnimatedFraction();
                                    junkFoundLayout.setTranslationY(-value * DisplayUtils.getDimension2(R.dimen.app_bar_disappear_translation));
                                    junkFoundLayout.setAlpha(1f - value);
                                    cleanButton.setTranslationY(-value * DisplayUtils.getDimension2(R.dimen.app_bar_disappear_translation));
                                    cleanButton.setAlpha(1f - value);
                                    mainActivity.setAppBarOffset(value);
                                }
                            });
                            va.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    Intent intent = new Intent(mainActivity, JunkScanActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putParcelableArrayListExtra("EXTRA_PREVIEW_SYSTEM_JUNK", systemJunkList);
                                    intent.putExtra("EXTRA_MAIN_CIRCLE_MARGIN_TOP", scanCircle.getTop());
                                    intent.putExtra("EXTRA_PREVIEW_COLOR", scanCircle.getColor());
                                    mainActivity.startActivity(intent);
                                    mainActivity.overridePendingTransition(R.anim.none, R.anim.none);
                                }
                            });
                            va.start();
                            PromoteHelper.preLoadPromoteAds(1);
                        }
                    }
                }
            }
        });

        // These are the same conditions under which the click handlers take the scan route, which
        // reads systemJunkList; in any other state the list stays empty.
        if (JunkDataManager.getInstance().isDataExpired() && !JunkDataManager.isCleanValidInCurrentSession()) {
            // Pre-scan system caches so the scan screen can show them immediately
            SysCacheCleaner.InstanceHolder.getInstance().startAppClean(true, new SysCacheCleaner.ItemCallback() {
                @Override
                public void onSuccess(List<HSAppSysCache> list, long totalSize) {
                    for (HSAppSysCache appSysCache : list) {
                        // Uses the same 13312-byte threshold as onItem, so the list and junkBytes
                        // count the same caches.
                        if (appSysCache.getSize() >= 13312L) {
                            systemJunkList.add(appSysCache);
                        }
                    }
                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onItem(HSAppSysCache hsAppSysCache) {
                    if (hsAppSysCache.getSize() >= 13312L) {
                        // Adds internal plus external cache bytes, not getSize(); in the expired
                        // state refreshContent leaves this sum in place unless usage access is
                        // missing.
                        junkBytes += hsAppSysCache.internalCacheSize + hsAppSysCache.externalCacheSize;
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mainActivity = (MainActivity) context;
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // refreshContent also runs from onResume(). The scanAnimStarted flag keeps the count-up to the
        // first call.
        if (isVisibleToUser && isResumed()) {
            refreshContent();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Undoes the rise and fade left by the exit animation, so the layout and the button show
        // again on return from the scan screen.
        junkFoundLayout.setTranslationY(0);
        junkFoundLayout.setAlpha(1);
        cleanButton.setTranslationY(0);
        cleanButton.setAlpha(1);
        junkDescLayout.setTranslationY(0);
        junkDescLayout.setAlpha(1);
        // A fragment marked not visible to the user waits here until setUserVisibleHint reports it
        // as visible.
        if (getUserVisibleHint()) {
            refreshContent();
        }
    }

    private void refreshContent() {
        // On Lollipop and later without usage access, the page shows the total cleaned so far, as
        // though a clean were done, and junkBytes is zeroed.
        if (JunkDataManager.isCleanValidInCurrentSession() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !com.bridazo.test.permission.PermissionUtils.isUsageAccessGranted())) {
            junkBytes = 0;
            // Both the circle colours and the text colour come from JunkDataManager, keyed by the
            // current junkBytes.
            scanCircle.setScanColors(JunkDataManager.getInstance().getProgressColors(new long[]{junkBytes}));
            scanCircle.setColor(JunkDataManager.getInstance().getProgressColor(new long[]{junkBytes}));
            FileSize sizeCleaned = new FileSize(JunkDataManager.getTotalCleanedJunkSize());
            junkSizeText.setTextColor(0xFF4285F4);
            junkSizeText.setText(sizeCleaned.displayText);
            junkDescText.setText(DisplayUtils.getString2(R.string.junk_total_cleaned));
        } else if (!JunkDataManager.getInstance().isDataExpired()) {
            junkBytes = JunkDataManager.getInstance().getTotalJunkSize();
            scanCircle.setScanColors(JunkDataManager.getInstance().getProgressColors(new long[]{junkBytes}));
            scanCircle.setColor(JunkDataManager.getInstance().getProgressColor(new long[]{junkBytes}));
            FileSize sizeNeedToClean = new FileSize(junkBytes);
            junkSizeText.setTextColor(JunkDataManager.getInstance().getProgressColor(new long[]{junkBytes}));
            junkSizeText.setText(sizeNeedToClean.displayText);
            junkDescText.setText(DisplayUtils.getString2(R.string.junk_found2));
        }

        if (!scanAnimStarted) {
            scanAnimStarted = true;

            storageDescText.setText(DisplayUtils.getString2(R.string.storage_used_desc));
            percentText.setText("0");
            scanCircle.percent = 0f;
            scanCircle.invalidate();

            // Repeats the summary for the first call: zero junk shows the cleaned total, and any
            // other amount shows the found size.
            if (junkBytes == 0) {
                scanCircle.setScanColors(JunkDataManager.getInstance().getProgressColors(new long[]{0L}));
                scanCircle.setColor(JunkDataManager.getInstance().getProgressColor(new long[]{0L}));
                FileSize sizeCleaned = new FileSize(JunkDataManager.getTotalCleanedJunkSize());
                junkSizeText.setTextColor(0xFF4285F4);
                junkSizeText.setText(sizeCleaned.displayText);
                junkDescText.setText(DisplayUtils.getString2(R.string.junk_total_cleaned));
            } else {
                scanCircle.setScanColors(JunkDataManager.getInstance().getProgressColors(new long[]{junkBytes}));
                scanCircle.setColor(JunkDataManager.getInstance().getProgressColor(new long[]{junkBytes}));
                FileSize sizeNeedToClean = new FileSize(junkBytes);
                junkSizeText.setTextColor(JunkDataManager.getInstance().getProgressColor(new long[]{junkBytes}));
                // Joins valueText, a "+" when the data has expired, and the unit, with no
                // separators, so the expired state marks the pre-scan amount with "+".
                junkSizeText.setText(sizeNeedToClean.valueText + (JunkDataManager.getInstance().isDataExpired() ? "+" : "") + sizeNeedToClean.unit);
                junkDescText.setText(DisplayUtils.getString2(R.string.junk_found2));
            }

            // Clicks stay disabled from here until the button's fade-in ends, so taps during the
            // count-up do nothing.
            cleanButton.setClickable(false);
            scanCircle.setClickable(false);
            // After the count-up ends, a 160 ms delay passes, the junk-found layout fades in over
            // 195 ms, and its start launches the button animation, which re-enables clicks when it
            // ends.
            scanCircle.setPercentUpdateListener(new PercentScanCircle.PercentUpdateListener() {
                @Override
                public void onScanFinished() {
                    scanCircle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Values run from 0 to 1, so the animated value can serve directly as
                            // the button's alpha.
                            final ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
                            va.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    cleanButton.setClickable(true);
                                    scanCircle.setClickable(true);
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    cleanButton.setVisibility(View.VISIBLE);
                                }
                            });
                            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (float) animation.getAnimatedValue();
                                    cleanButton.setAlpha(value);
                                    // Width grows from half to full size, e.g. 0.75 at a fraction
                                    // of 0.5.
                                    cleanButton.setScaleX(0.5f + animation.getAnimatedFraction() * 0.5f);
                                    scanCircle.invalidate();
                                }
                            });
                            // A second end listener, so both run when va ends. The flash plays
                            // only while PREF_BUTTON_HAD_FLASH is unset, and the pref is saved
                            // before the flash starts.
                            va.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (!JunkPrefs.getBoolean("PREF_BUTTON_HAD_FLASH")) {
                                        JunkPrefs.putBoolean("PREF_BUTTON_HAD_FLASH", true);
                                        cleanButton.setRepeatCount(5);
                                        cleanButton.startFlash();
                                    }
                                }
                            });

                            // Alpha is forced to 0 first, so the fade always starts from
                            // invisible, even after onResume has set it to 1.
                            junkFoundLayout.setAlpha(0f);
                            junkFoundLayout.animate().alpha(1).setDuration(195).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    junkFoundLayout.setVisibility(View.VISIBLE);
                                    // va is set up and started from the layout fade's start
                                    // callback, so the button begins 80 ms into the 195 ms fade
                                    // and runs for 175 ms.
                                    va.setDuration(175).setStartDelay(80);
                                    va.start();
                                }
                            }).start();
                        }
                    }, 160);
                }

                @Override
                public void onScanPercentChanged(float rate) {
                    // The rate becomes a whole percent, e.g. 0.753 gives 75; the used size is
                    // total times rate, so a rate of 0.5 on 64 GB reads as 32 GB out of 64 GB.
                    percentText.setText(String.valueOf(Math.round(100 * rate)));
                    FileSize totalSize = new FileSize(totalStorageBytes);
                    FileSize usedSize = new FileSize((long) (totalStorageBytes * rate));
                    storageDescText.setText(usedSize.displayText + "/" + totalSize.displayText);
                }
            });
            scanCircle.start();
        }

        // Logged on every refresh, not only the first: "Done" if a clean is valid, otherwise
        // "Main" for expired data and "Scan" for fresh data.
        Analytics.logEventWithKeyValues("Clean_MainPage_Viewed", "Type", JunkDataManager.isCleanValidInCurrentSession() ? "Done" : (JunkDataManager.getInstance().isDataExpired() ? "Main" : "Scan"));
    }
}
