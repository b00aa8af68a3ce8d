/*
 * Shows the apps in the shared BatterySaverAppLists usage list as checkable rows in two header
 * sections, lets the user pick some, and cleans the picked ones while a BatteryCleanAnimator
 * overlay plays. onCreate finds the views, builds the adapter items with buildItems and sets the
 * optimize button label from the checked rows. onResume either plays an entry animation, when the
 * "need_animation" extra is set, through two runnables posted on the app bar, or shows the content
 * at once. The button starts startClean in mode 0 when accessibility is on or after the permission
 * dialog, and in mode 1 otherwise. The clean callbacks remove cleaned apps from the shared list,
 * so onCleanFinished can either rebuild the rows or open the done screen.
 */
package com.bridazo.test.module.batterysaver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.clean.accessibility.AccessibilityCleaner;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleanManager;
import com.tormerio.device.common.BatteryEstimator;
import com.tormerio.device.common.HSAppUsageInfo;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.batterysaver.adapter.BatterySaverHeaderItem;
import com.bridazo.test.module.batterysaver.adapter.BatterySaverSubItem;
import com.bridazo.test.module.batterysaver.adapter.SmartChargingItem;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.bridazo.test.permission.AccessibilityPermissionHelper;
import com.bridazo.test.permission.PermissionUtils;
import com.bridazo.test.view.FlashButton;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatterySaverDetailActivity extends BaseDialogActivity {

    /**
     * These views are looked up in onCreate and then read from runnables and animator listeners,
     * so they must be set before onResume posts those runnables.
     */
    AppBarLayout appBarLayout;
    private RelativeLayout appBarContentLayout;
    RelativeLayout saveTimeLayout;
    private RelativeLayout estimateRemainingTimeLayout;
    private LinearLayout batteryUsageLayout;

    RecyclerView recyclerView;
    private FlashButton optimizeButton;

    private View detailLayout;
    /**
     * Built once in onCreate. It is attached to the list either at the end of the entry slide or
     * directly in onResume, so the list stays empty while it slides in.
     */
    private FlexibleAdapter adapter;
    /**
     * Used only for the delayed mode-0 clean in the permission flow. onPause clears every pending
     * message on it.
     */
    private Handler handler = new Handler();
    /**
     * Slides the app bar content and the list up together over 300 ms. Both start one list height
     * below their place, so a 1200 px list starts 1200 px down and ends at 0.
     */
    private Runnable showContentRunnable = new Runnable() {
        @Override
        public void run() {
            // Undoes the INVISIBLE state that onResume sets before posting this runnable.
            appBarContentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            final ObjectAnimator appBarAnimator = ObjectAnimator.ofFloat(appBarContentLayout, "translationY", recyclerView.getHeight(), 0);
            ObjectAnimator recyclerViewAnimator = ObjectAnimator.ofFloat(recyclerView, "translationY", recyclerView.getHeight(), 0);

            // Only the list animator gets the listener. Both animators play together with the same
            // duration, so its end stands for the end of the whole set.
            recyclerViewAnimator.addListener(new AnimatorListenerAdapter() {
                // The flag is reset on each start. Animator.cancel calls onAnimationCancel before
                // onAnimationEnd, so a cancel from onPause skips attaching the adapter and showing
                // the button.
                boolean isCancelled = false;
                @Override
                public void onAnimationStart(Animator animation) {
                    isCancelled = false;
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    isCancelled = true;
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCancelled) {
                        recyclerView.setAdapter(adapter);
                        optimizeButton.setVisibility(View.VISIBLE);

                        // Uses the same 9-app threshold as onCreate. With 10 or more apps the
                        // usage layout slides up by its own height over 200 ms. With 9 or fewer it
                        // stays invisible.
                        if (BatterySaverAppLists.getInstance().usageInfos.size() > 9) {
                            final ObjectAnimator batteryUsageLayoutAnimator = ObjectAnimator.ofFloat(batteryUsageLayout, "translationY", batteryUsageLayout.getHeight(), 0);
                            batteryUsageLayoutAnimator.setDuration(200);
                            batteryUsageLayoutAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // The layout is made visible only when the slide starts, so it
                                    // never shows at its final place first.
                                    batteryUsageLayout.setVisibility(View.VISIBLE);
                                }
                            });
                            batteryUsageLayoutAnimator.start();
                        }
                    }
                }
            });

            // Kept in a field so that onPause can cancel a running slide.
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(appBarAnimator, recyclerViewAnimator);
            animatorSet.setDuration(300);
            animatorSet.start();
        }
    };
    /**
     * Set by colorFadeRunnable and cancelled in onPause if it is still running.
     */
    private ObjectAnimator backgroundAnimator;
    /**
     * Created by buildItems. startClean, updateOptimizeButton and colorFadeRunnable read their
     * items without null checks, so buildItems must have run first, as it does in onCreate.
     */
    BatterySaverHeaderItem primarySection, secondarySection;
    /**
     * Stays null when the charging screen was already opened, because buildItems then adds no
     * switch row. startClean checks for null.
     */
    private SmartChargingItem chargeSwitchItem;
    private Toolbar toolbar;
    /**
     * Posted 250 ms after showContentRunnable. One 0-to-1 value over 100 ms drives both the
     * content alpha and the blend factor between the battery background colour and the colour
     * chosen for the app count.
     */
    private Runnable colorFadeRunnable = new Runnable() {
        @Override
        public void run() {
            backgroundAnimator = ObjectAnimator.ofFloat(appBarContentLayout, "alpha", 0, 1);
            backgroundAnimator.setDuration(100).setInterpolator(new LinearInterpolator());

            final int barColor = getResources().getColor(R.color.battery_background);
            // The count is the number of rows across both sections. For example, 5 rows pick the
            // second scan-result colour.
            final int targetColor = getColorForCount(primarySection.getSubItemCount() + secondarySection.getSubItemCount());
            backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // The channel endpoints are captured once, when the listener is created, so each
                // frame blends between fixed colours.
                int startRed = Color.red(barColor);
                int startGreen = Color.green(barColor);
                int startBlue = Color.blue(barColor);

                int endRed = Color.red(targetColor);
                int endGreen = Color.green(targetColor);
                int endBlue = Color.blue(targetColor);

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each channel is blended linearly. With a fraction of 0.5, a start red of 200
                    // and an end red of 100, red is 200 + (int)(0.5 × -100) = 150. The cast
                    // truncates toward zero.
                    int red = startRed + (int) ((float) animation.getAnimatedValue() * (endRed - startRed));
                    int green = startGreen + (int) ((float) animation.getAnimatedValue() * (endGreen - startGreen));
                    int blue = startBlue + (int) ((float) animation.getAnimatedValue() * (endBlue - startBlue));

                    // Both views take the blended colour during the fade. At the end only the
                    // detail layout turns white, and the bar keeps the target colour.
                    detailLayout.setBackgroundColor(Color.rgb(red, green, blue));
                    appBarLayout.setBackgroundColor(Color.rgb(red, green, blue));
                }
            });
            backgroundAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // This also runs when onPause cancels the fade, because cancel ends the
                    // animator, so the detail layout still ends up white.
                    detailLayout.setBackgroundColor(Color.WHITE);
                }
            });
            backgroundAnimator.start();
        }
    };
    /**
     * Reassigned on each run of showContentRunnable.
     */
    private AnimatorSet animatorSet;

    // Mode 0 force-stops the checked apps through accessibility, mode 1 cleans their memory.
    private void startClean(final int mode) {
        // Entrance code 4 is the same value that showCleanDone passes to the promote screens.
        PromoteHelper.preLoadPromoteAds(4);
        // A checked charging switch turns the charging screen setting on before cleaning starts.
        if (chargeSwitchItem != null && chargeSwitchItem.checked) {
            SettingProvider.setChargingScreenSwitch(this, true, 0);
        }
        // The count of checked apps in both sections sizes the clean animator.
        int totalAppCount = 0;
        for (BatterySaverSubItem item : primarySection.items) {
            if (item.checked) {
                totalAppCount++;
            }
        }
        for (BatterySaverSubItem item : secondarySection.items) {
            if (item.checked) {
                totalAppCount++;
            }
        }
        final BatteryCleanAnimator cleanAnimator = new BatteryCleanAnimator(this, totalAppCount);
        // The list rises 100 px over 300 ms. The cleaning itself only starts when this slide ends.
        ObjectAnimator recyclerViewAnimator = ObjectAnimator.ofFloat(recyclerView, "translationY", 0, -100);
        recyclerViewAnimator.setDuration(300);
        recyclerViewAnimator.addListener(new AnimatorListenerAdapter() {
            // A listener field, reset and summed in mode 1 and read later by the clean manager's
            // onStart callback.
            private int totalMinutes = 0;

            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts back the transforms from the outgoing animations, so the views are in place
                // under the overlay. The 200 ms header set has already ended by the time this 300
                // ms slide ends.
                recyclerView.setTranslationY(0);
                saveTimeLayout.setTranslationY(0);
                appBarLayout.setAlpha(1);
                switch (mode) {
                    case 0: {
                        // packageNames and minutes are parallel lists. Index i holds the i-th
                        // checked app, with primary-section apps first.
                        final List<String> packageNames = new ArrayList<>();
                        final List<Integer> minutes = new ArrayList<>();
                        for (BatterySaverSubItem item : primarySection.items) {
                            if (item.checked) {
                                packageNames.add(item.usageInfo.packageName);
                                minutes.add(item.usageInfo.getEstimatedMinutes());
                            }
                        }
                        for (BatterySaverSubItem item : secondarySection.items) {
                            if (item.checked) {
                                packageNames.add(item.usageInfo.packageName);
                                minutes.add(item.usageInfo.getEstimatedMinutes());
                            }
                        }
                        // The app lock on the settings app is suspended for the whole run. It is
                        // restored in both onError and onCancelled (the cleaner's end call; its
                        // onFinished is the start), so any new exit path must restore it too.
                        AppLockProvider.startIgnoreLockOnApp("com.android.settings");
                        AccessibilityCleaner.CleanerHolder.getInstance().start(packageNames, new AccessibilityCleaner.CleanListener() {
                            @Override
                            public void onFinished() {
                                // Shows the first app's icon with 0 minutes, since no app has been
                                // stopped yet.
                                cleanAnimator.addIcon(InstalledAppCache.getInstance().getIcon(packageNames.get(0)), 0);
                            }

                            @Override
                            public void onProgress(int progress, int total, String currentApp) {
                                // Drops the first entry for the app just handled from the shared
                                // list, so later rebuilds and onCleanFinished see only apps that
                                // were not cleaned.
                                Iterator<HSAppUsageInfo> iterator = BatterySaverAppLists.getInstance().usageInfos.iterator();
                                while (iterator.hasNext()) {
                                    HSAppUsageInfo usageInfo = iterator.next();
                                    if (usageInfo.packageName.equals(currentApp)) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                                // The icon shown is the next app's (index progress), with the
                                // minutes of the app just finished (progress - 1). For 3 apps,
                                // progress 1 shows app 2 with app 1's minutes and progress 2 shows
                                // app 3 with app 2's minutes. Progress 3 adds nothing.
                                if (progress < total) {
                                    cleanAnimator.addIcon(InstalledAppCache.getInstance().getIcon(packageNames.get(progress)), minutes.get(progress - 1));
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                new StringBuilder("Battery force stop clean failed i = ").append(i).append(", s = ").append(s);
                                cleanAnimator.onCleanError();

                                AppLockProvider.stopIgnoreLockOnApp("com.android.settings");
                            }

                            @Override
                            public void onCancelled() {
                                // Passes the last app's minutes, which no onProgress call
                                // reported, to close the per-app sequence.
                                cleanAnimator.onCleanFinished(minutes.get(packageNames.size() - 1));

                                // The session flags and the clean time are written only on this
                                // path, not in onError.
                                BatterySaverContentProvider.setRealCleanInCurrentSession(true);
                                BatterySaverContentProvider.setCleanValidInCurrentSession(true);
                                BatterySaverContentProvider.setRealCleanTime(System.currentTimeMillis());
                                AppLockProvider.stopIgnoreLockOnApp("com.android.settings");
                            }
                        });
                        break;
                    }
                    case 1: {
                        // Mode 1 cleans the whole list in one call. The minutes are summed up
                        // front instead of being reported per app.
                        final List<HSAppMemory> hsAppMemories = new ArrayList<>();
                        totalMinutes = 0;
                        for (BatterySaverSubItem item : primarySection.items) {
                            if (item.checked) {
                                hsAppMemories.add(new HSAppMemory(item.usageInfo.packageName));
                                totalMinutes += item.usageInfo.getEstimatedMinutes();
                            }
                        }
                        for (BatterySaverSubItem item : secondarySection.items) {
                            if (item.checked) {
                                hsAppMemories.add(new HSAppMemory(item.usageInfo.packageName));
                                totalMinutes += item.usageInfo.getEstimatedMinutes();
                            }
                        }
                        MemoryCleanManager.InstanceHolder.getInstance().cleanList(hsAppMemories, new MemoryCleanManager.ItemCleanCallback() {
                            @Override
                            public void onStart() {
                                // The icons are kept in the same order as hsAppMemories.
                                Drawable[] drawables = new Drawable[hsAppMemories.size()];
                                for (int i = 0; i < hsAppMemories.size(); i++) {
                                    drawables[i] = InstalledAppCache.getInstance().getIcon(hsAppMemories.get(i).packageName);
                                }
                                // The animator gets the total saved minutes and every icon in one
                                // step.
                                cleanAnimator.onAppCacheCleanStarted(totalMinutes, drawables);
                            }

                            @Override
                            public void onError(int i, String string) {
                                new StringBuilder("Battery clean failed i = ").append(i).append("string = ").append(string);
                            }

                            @Override
                            public void onItemCleaned(HSAppMemory hsAppMemory) {
                                // Makes the same removal from the shared list as onProgress does
                                // in mode 0.
                                Iterator<HSAppUsageInfo> iterator = BatterySaverAppLists.getInstance().usageInfos.iterator();
                                while (iterator.hasNext()) {
                                    HSAppUsageInfo usageInfo = iterator.next();
                                    if (usageInfo.packageName.equals(hsAppMemory.packageName)) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onFinished(List<HSAppMemory> hsAppMemories, long l) {
                                // Records the same session flags and time as the end of mode 0.
                                BatterySaverContentProvider.setRealCleanInCurrentSession(true);
                                BatterySaverContentProvider.setCleanValidInCurrentSession(true);
                                BatterySaverContentProvider.setRealCleanTime(System.currentTimeMillis());
                            }
                        }, null);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        recyclerViewAnimator.start();

        // The header fades out and the save-time row rises 100 px over 200 ms, alongside the list
        // slide.
        ObjectAnimator appBarAlphaAnimator = ObjectAnimator.ofFloat(appBarLayout, "alpha", 1, 0);
        ObjectAnimator saveTimeAnimator = ObjectAnimator.ofFloat(saveTimeLayout, "translationY", 0, -100);
        AnimatorSet headerAnimatorSet = new AnimatorSet();
        headerAnimatorSet.setDuration(200);
        headerAnimatorSet.playTogether(appBarAlphaAnimator, saveTimeAnimator);
        headerAnimatorSet.start();

        // The overlay is shown at once, while the animations above are still running.
        cleanAnimator.show();
    }

    /**
     * Buckets are 0–2, 3–9, 10–15 and 16 or more. For example, a size of 12 gives the third
     * colour.
     */
    private int getColorForCount(int size) {
        if (size <= 2) {
            return getResources().getColor(R.color.scan_result_background_color_one);
        } else if (size <= 9) {
            return getResources().getColor(R.color.scan_result_background_color_two);
        } else if (size <= 15) {
            return getResources().getColor(R.color.scan_result_background_color_three);
        } else {
            return getResources().getColor(R.color.scan_result_background_color_four);
        }
    }

    private List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> buildItems() {
        // With no usage list there is nothing to show. The activity finishes and the method
        // returns null, leaving the sections unbuilt.
        if (BatterySaverAppLists.getInstance().usageInfos == null) {
            finish();
            return null;
        }

        List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> items = new ArrayList<>();

        // The charging switch row is added only while the charging screen is not yet opened, with
        // its default from remote config. It goes first, so it sits above the sections.
        if (!SettingProvider.isChargingScreenOpened2(this)){
            chargeSwitchItem = new SmartChargingItem(this, RemoteConfig.getBoolean("Application", "Modules", "BatteryMonitor", "Charge", "BatterySwitchDefault"));
            items.add(chargeSwitchItem);
            Analytics.logEvent("Battery_DetailPage_ChargeSwitch_Viewed");
        }

        // The sections are new on each call, so a rebuild drops any earlier checked state. The
        // numbers 1 and 2 match the type passed to each section's sub items.
        primarySection = new BatterySaverHeaderItem(this, 1, true);
        secondarySection = new BatterySaverHeaderItem(this, 2, false);
        // Packages in the list that getIgnoreList returns go into the second section, and all
        // others go into the first.
        List<String> recommendList = BatterySaverContentProvider.getIgnoreList(this);
        for (HSAppUsageInfo usageInfo : BatterySaverAppLists.getInstance().usageInfos) {
            String packageName = usageInfo.packageName;
            Drawable appIcon = InstalledAppCache.getInstance().getIcon(packageName);
            // Apps with no cached icon get no row, yet they stay in the shared list. Size checks
            // on that list, such as the 9-app threshold, still count them.
            if (appIcon != null) {
                if (recommendList.contains(packageName)) {
                    BatterySaverSubItem subItem = new BatterySaverSubItem(this, 2, usageInfo, appIcon);
                    secondarySection.addSubItem(subItem);
                    subItem.setHeader(secondarySection);
                } else {
                    BatterySaverSubItem subItem = new BatterySaverSubItem(this, 1, usageInfo, appIcon);
                    primarySection.addSubItem(subItem);
                    subItem.setHeader(primarySection);
                }
            }
        }
        // An empty section is left out of the adapter.
        if (primarySection.getSubItemCount() > 0) {
            items.add(primarySection);
        }
        if (secondarySection.getSubItemCount() > 0) {
            items.add(secondarySection);
        }

        return items;
    }

    /**
     * An empty shared list means every app was cleaned, so the done screen opens. Otherwise both
     * sections are rebuilt from the apps that remain, with their checks reset, and the button
     * label is recomputed.
     */
    public final void onCleanFinished(int minutes) {
        if (BatterySaverAppLists.getInstance().usageInfos.isEmpty()) {
            showCleanDone(minutes);
        } else {
            adapter.updateDataSet(buildItems(), false);
            updateOptimizeButton();
        }
    }

    public final void showCleanDone(int doneMinutes) {
        findViewById(R.id.clean_done_layout).setVisibility(View.VISIBLE);

        String hour = "";
        // For example, 135 minutes give 2 hours and 15 minutes and store "2h 15m". 120 gives "2h",
        // 45 gives " 45m" with a leading space, and 0 gives "".
        int hourNumber = (doneMinutes / 60);
        if (hourNumber > 0) {
            hour = hourNumber + "h";
        }
        int minute = doneMinutes % 60;
        BatterySaverContentProvider.setCleanSaveTime(minute > 0 ? hour + " " + minute + "m" : hour);
        toolbar.setVisibility(View.GONE);
        optimizeButton.setVisibility(View.GONE);
        detailLayout.setBackgroundColor(getResources().getColor(R.color.primary_blue));
        String toDoneString;
        // The same hour/minute split picks one of three done strings: both parts, hours only, or
        // minutes only.
        if (hourNumber > 0) {
            if (minute > 0) {
                toDoneString = getString(R.string.battery_save_time_hour_minutes_to_done, hourNumber, minute);
            } else {
                toDoneString = getString(R.string.battery_save_time_hour_to_done, hourNumber);
            }
        } else {
            toDoneString = getString(R.string.battery_save_time_to_done, minute);
        }

        // The promote ad screen is tried first. If it does not start, the promote list opens with
        // the same title, colour, subtitle and entrance code, and no transition animation. Either
        // way this activity finishes.
        boolean started = PromoteHelper.tryToStartPromoteAdActivity2(this, 4, getString(R.string.battery_title), getString(R.string.battery_optimizer), toDoneString);
        if (started) finish();
        if (!started) {
            Intent intent = new Intent(this, PromoteListActivity.class);
            intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", getString(R.string.battery_title));
            intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", getResources().getColor(R.color.primary_blue));
            intent.putExtra("EXTRA_KEY_LABEL_TITLE", getString(R.string.battery_optimizer));
            intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", toDoneString);
            intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 4);
            startActivity(intent);
            overridePendingTransition(R.anim.none, R.anim.none);

            finish();
        }
    }

    /**
     * Sums the estimated minutes of the checked rows. For example, 50 + 85 = 135 gives the
     * hour-and-minute label (2, 15), 120 gives the hour label and 45 gives the minute label. With
     * nothing checked, the button shows the disabled text and colour and ignores clicks.
     */
    public final void updateOptimizeButton() {
        // This guard matches buildItems' early return, where the sections may never have been
        // built.
        if (BatterySaverAppLists.getInstance().usageInfos == null) {
            return;
        }
        int totalMinutes = 0;
        boolean hasItemSelected = false;
        for (BatterySaverSubItem item : primarySection.items) {
            if (item.checked) {
                totalMinutes += item.usageInfo.getEstimatedMinutes();
                hasItemSelected = true;
            }
        }
        for (BatterySaverSubItem item : secondarySection.items) {
            if (item.checked) {
                totalMinutes += item.usageInfo.getEstimatedMinutes();
                hasItemSelected = true;
            }
        }

        if (hasItemSelected) {
            int hour = totalMinutes / 60;
            int minute = totalMinutes % 60;
            if (hour == 0) {
                optimizeButton.setText(getString(R.string.battery_save_time_minutes, minute));
            } else if (minute == 0) {
                optimizeButton.setText(getString(R.string.battery_save_time_hour, hour));
            } else {
                optimizeButton.setText(getString(R.string.battery_save_time_hour_minutes, hour, minute));
            }
            optimizeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_foot));
            optimizeButton.setClickable(true);
        } else {
            optimizeButton.setText(getString(R.string.battery_save_time_disable_text));
            optimizeButton.setBackgroundColor(getResources().getColor(R.color.optimizer_button_disable));
            optimizeButton.setClickable(false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver_detail);

        detailLayout = findViewById(R.id.batter_detail_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.battery_app_bar);
        toolbar = (Toolbar) findViewById(R.id.battery_scan_result_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white_primary));
        toolbar.setTitle(getString(R.string.battery_title));
        setSupportActionBar(toolbar);

        appBarContentLayout = (RelativeLayout) findViewById(R.id.app_bar_content_layout);
        saveTimeLayout = (RelativeLayout) findViewById(R.id.save_time_layout);
        estimateRemainingTimeLayout = (RelativeLayout) findViewById(R.id.estimate_remaining_time);
        batteryUsageLayout = (LinearLayout) findViewById(R.id.battery_usage_layout);
        batteryUsageLayout.setVisibility(View.INVISIBLE);

        // With 9 or fewer apps the usage layout stays invisible, and the save-time and
        // remaining-time rows move down by half its height. With more apps and no entry animation
        // it shows at once. Otherwise showContentRunnable reveals it.
        if (BatterySaverAppLists.getInstance().usageInfos != null && BatterySaverAppLists.getInstance().usageInfos.size() <= 9) {
            int height = getResources().getDimensionPixelSize(R.dimen.battery_saver_usage_layout_height) / 2;
            saveTimeLayout.setTranslationY(height);
            estimateRemainingTimeLayout.setTranslationY(height);
        } else {
            if (!getIntent().getBooleanExtra("need_animation", false)) {
                batteryUsageLayout.setVisibility(View.VISIBLE);
            }
        }
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades out by half the scroll range. With a range of 400, an offset of -100 gives
                // 0.5 and -200 gives 0. Past that the value is negative and skipped, so the views
                // keep their last state.
                float alpha = 1.0f - Math.abs((float)verticalOffset) / appBarLayout.getTotalScrollRange() * 2;

                if (alpha >= 0) {
                    saveTimeLayout.setScaleX(alpha);
                    saveTimeLayout.setScaleY(alpha);
                    saveTimeLayout.setAlpha(alpha);
                    estimateRemainingTimeLayout.setAlpha(alpha);
                    batteryUsageLayout.setAlpha(alpha);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        optimizeButton = (FlashButton) findViewById(R.id.optimized_button);

        // The button flashes 5 times on the first visit only. The stored flag stops it on later
        // visits.
        boolean flashButtonFlashed = LocalStorage.get(this, "optimizer_battery_saver").getBoolean("PREF_KEY_FIRST_COME_IN_BATTERY_DETAIL", false);
        if (!flashButtonFlashed) {
            optimizeButton.setRepeatCount(5);
            optimizeButton.startFlash();
            LocalStorage.get(this, "optimizer_battery_saver").putBoolean("PREF_KEY_FIRST_COME_IN_BATTERY_DETAIL", true);
        }

        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.isAccessibilityEnabled()) {
                    startClean(0);
                } else {
                    LocalStorage permissionStorage = LocalStorage.get(AppFramework.getContext(), "optimizer_permission");
                    // The counter is written only while it is 3 or less, so it stops growing at 4.
                    int permissionClick = permissionStorage.getInt("PREF_KEY_PERMISSION_" + "BATTERY_SAVER_CLICK", 0);
                    if (permissionClick <= 3) {
                        permissionStorage.putInt("PREF_KEY_PERMISSION_" + "BATTERY_SAVER_CLICK", permissionClick + 1);
                    }
                    // The permission dialog is offered on the first three clicks only
                    if (permissionClick + 1 <= 3) {
                        AccessibilityPermissionHelper.instance.showDialog(BatterySaverDetailActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                // The first runnable brings this activity back to the front with
                                // CLEAR_TOP and SINGLE_TOP, then starts the mode-0 clean 500 ms
                                // later on the handler. A pause within that delay removes the
                                // pending start.
                                startActivity(new Intent(BatterySaverDetailActivity.this, BatterySaverDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startClean(0);
                                    }
                                }, 500);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // The second runnable falls back to the memory clean.
                                startClean(1);
                            }
                        }, getString(R.string.battery_saver_permission_dialog_title), getString(R.string.battery_saver_permission_dialog_body_message, getString(R.string.app_name)), getString(R.string.battery_saver_permission_dialog_title), getString(R.string.battery_title));
                    } else {
                        startClean(1);
                    }
                }

                // Each click is logged with its ordinal number, up to 100 clicks. After that
                // neither the log nor the stored count changes.
                int optimizeTimes = LocalStorage.get(BatterySaverDetailActivity.this, "optimizer_battery_saver").getInt("OPTIMIZE_BUTTON_CLICK", 0);
                if (optimizeTimes < 100) {
                    Analytics.logEventWithKeyValues("Battery_DetailPage_BtnOptimize_Clicked", "Times", String.valueOf(optimizeTimes + 1));
                    LocalStorage.get(BatterySaverDetailActivity.this, "optimizer_battery_saver").putInt("OPTIMIZE_BUTTON_CLICK", optimizeTimes + 1);
                }
            }
        });

        TextView saveTimeHourText = (TextView) findViewById(R.id.battery_save_hour);
        TextView saveTimeHourUnitText = (TextView) findViewById(R.id.battery_save_hour_unit);
        TextView saveTimeMinuteText = (TextView) findViewById(R.id.battery_save_minute);
        TextView saveTimeMinuteUnitText = (TextView) findViewById(R.id.battery_save_minute_unit);

        // The remaining-time hours and minutes are shown apart. A part that is zero is hidden
        // together with its unit.
        if (BatteryEstimator.InstanceHolder.getInstance().getEstimatedRemainingHours() > 0) {
            saveTimeHourText.setText(String.valueOf(BatteryEstimator.InstanceHolder.getInstance().getEstimatedRemainingHours()));
        } else {
            saveTimeHourText.setVisibility(View.GONE);
            saveTimeHourUnitText.setVisibility(View.GONE);
        }

        if (BatteryEstimator.InstanceHolder.getInstance().getEstimatedRemainingMinutes() > 0) {
            saveTimeMinuteText.setText(String.valueOf(BatteryEstimator.InstanceHolder.getInstance().getEstimatedRemainingMinutes()));
        } else {
            saveTimeMinuteText.setVisibility(View.GONE);
            saveTimeMinuteUnitText.setVisibility(View.GONE);
        }

        adapter = new FlexibleAdapter<>(buildItems());
        // Scroll animation is on here and is turned off at the first touch, so rows animate in
        // only until the user interacts.
        eu.davidea.flexibleadapter.AnimatorAdapter animatorAdapter = adapter.setAnimationOnReverseScrolling(true);
        animatorAdapter.setAnimationDuration(375L);
        animatorAdapter.setAnimationOnScrolling(true).setAnimationInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.setAnimationOnScrolling(false);
                // Returning false leaves the touch to the list's normal handling.
                return false;
            }
        });

        // This must come after setOnClickListener, since that call makes the view clickable again
        // and would undo a disabled state.
        updateOptimizeButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The entry runnables were posted on appBarLayout, so they are removed from it.
        appBarLayout.removeCallbacks(showContentRunnable);
        appBarLayout.removeCallbacks(colorFadeRunnable);
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        if (backgroundAnimator != null && backgroundAnimator.isRunning()) {
            backgroundAnimator.cancel();
        }
        // Drops the delayed mode-0 clean from the permission flow.
        handler.removeCallbacksAndMessages(null);

        // Clearing the extra makes the next onResume take the direct branch, so the entry
        // animation is not replayed.
        getIntent().putExtra("need_animation", false);
        BatterySaverContentProvider.setDetailDisappearTime(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The content is hidden, slid in right away, and its colour fades in 250 ms later.
        if (getIntent().getBooleanExtra("need_animation", false) && BatterySaverAppLists.getInstance().usageInfos != null) {
            appBarContentLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            optimizeButton.setVisibility(View.INVISIBLE);
            appBarLayout.post(showContentRunnable);
            appBarLayout.postDelayed(colorFadeRunnable, 250);
        } else {
            // Resets the transforms a cancelled entry animation may have left, then attaches the
            // adapter directly.
            appBarContentLayout.setTranslationY(0);
            appBarContentLayout.setAlpha(1);
            recyclerView.setTranslationY(0);
            recyclerView.setAdapter(adapter);
            // Colours the bar by the size of the shared list, not by the section row counts that
            // colorFadeRunnable uses. A null list counts as 0 and gives the first colour.
            int size = BatterySaverAppLists.getInstance().usageInfos == null ? 0 : BatterySaverAppLists.getInstance().usageInfos.size();
            appBarLayout.setBackgroundColor(getColorForCount(size));
            detailLayout.setBackgroundColor(Color.WHITE);
        }

        Analytics.logEvent("Battery_DetailPage_Viewed");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The up button closes the screen and logs the exit as "Softback". Other items go to
            // the superclass.
            Analytics.logEventWithKeyValues("Battery_DetailPage_Disappear", "DisappearWay", "Softback");
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
