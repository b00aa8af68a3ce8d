/*
 * Shows the apps found by a power boost scan as one selectable list. It lets the user stop the
 * selected apps through the accessibility cleaner, then hands off to a result or promotion screen.
 * onCreate builds the list with dismissDialog, which sorts PowerBoostManager's scanned apps under
 * one header, and updateButtonState shows the scan count and enables the boost button when
 * anything is selected. A boost click starts the clean at once when accessibility is enabled;
 * otherwise it shows the permission dialog and runs the same sequence from the dialog's callback.
 * While the clean runs, the cleaner's callbacks drive a CleanAnimationController shown as an
 * overlay window, remove cleaned apps from the shared scannedApps list and add their sizes to
 * releasedMemory, which onCancelled stores through PowerBoostProvider.
 */
package com.bridazo.test.module.memoryboost.powerboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.device.clean.accessibility.AccessibilityCleaner;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppInfo;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.memoryboost.powerboost.adapter.PowerBoostHeaderAdapter;
import com.bridazo.test.module.memoryboost.powerboost.adapter.PowerBoostSubItem;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.bridazo.test.permission.AccessibilityPermissionHelper;
import com.bridazo.test.permission.PermissionUtils;
import com.bridazo.test.common.MemoryUtils;
import com.bridazo.test.common.SystemInfo;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity both reads and shrinks PowerBoostManager.getInstance().scannedApps. It builds its
 * list from that list, and during a clean it removes each app the cleaner reports.
 */
public class PowerBoostDetailsActivity extends BaseDialogActivity {
    private TextView appCountView;
    private RelativeLayout descriptionLayout;
    private Toolbar toolbar;

    /**
     * Holds either one PowerBoostHeaderAdapter built by dismissDialog or no items when the scan
     * list is null or empty. updateButtonState and the click handler walk its header items and
     * cast each one to PowerBoostHeaderAdapter.
     */
    eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter;
    AppBarLayout appBarLayout;
    RecyclerView recyclerView;
    /**
     * Running sum of getSize() for the scanned apps the cleaner reports in onProgress. It is set
     * to 0 at the end of onCreate and stored by onCancelled through
     * PowerBoostProvider.setCleanMemorySize.
     */
    long releasedMemory;
    /**
     * Starts invisible and is revealed by a delayed scale animation in onCreate; updateButtonState
     * switches its clickability and background.
     */
    Button boostButton;

    /**
     * 弹出结果页
     */
    public final void showBoostResult(int cleanCount) {

        // Builds the result subtitle, then lets PromoteHelper try to open a promotion ad screen,
        // falling back to PromoteListActivity with the same titles. The activity finishes in both
        // cases.
        String resultTips;

        // Only a count of exactly 1 uses the singular string, which takes no count. Any other
        // value, 0 included, uses the plural string formatted with cleanCount; for example, 3
        // yields the plural text with 3 in it.
        if (cleanCount == 1) {
            resultTips = getString(R.string.auto_starting_app_close);
        } else {
            resultTips = getString(R.string.auto_starting_apps_close, cleanCount);
        }


        String promoteResultTitle = getString(R.string.boost_result_done_title);
        // Entrance value 6 matches the value passed to PromoteHelper.preLoadPromoteAds in the
        // boost click handler. A false result sends control to the fallback list screen below.
        boolean showPromoteAd = PromoteHelper.tryToStartPromoteAdActivity2(PowerBoostDetailsActivity.this, 6, getString(R.string.powerboost_appbar_title),
                promoteResultTitle, resultTips);
        if (!showPromoteAd) {
            // The extras pass the toolbar title, the primary blue background color, the title and
            // subtitle labels and the same entrance value 6 to the list screen.
            Intent intent = new Intent(PowerBoostDetailsActivity.this, PromoteListActivity.class);
            intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", getString(R.string.powerboost_appbar_title));
            intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", getResources().getColor(R.color.primary_blue));
            intent.putExtra("EXTRA_KEY_LABEL_TITLE", promoteResultTitle);
            intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", resultTips);
            intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 6);
            startActivity(intent);
            // Passing R.anim.none for both enter and exit replaces the default transition into the
            // list screen.
            overridePendingTransition(R.anim.none, R.anim.none);
        }
        // Runs after either screen has been started, so going back from it does not return to this
        // details list.
        finish();
    }

    /**
     * Builds the adapter's items: each scanned app is sorted into one of three groups, and the
     * result is a list holding one PowerBoostHeaderAdapter with all of them. The list is empty
     * when scannedApps is null or empty.
     */
    final List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> dismissDialog() {
        List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> subItemList = new ArrayList<>();
        List<HSAppMemory> scannedAppsList = PowerBoostManager.getInstance().scannedApps;
        // With a null or empty scan no header is made. The adapter then has no items, and
        // updateButtonState finds nothing selected and disables the button.
        if (scannedAppsList != null && !scannedAppsList.isEmpty()) {
            List<HSAppMemory> normalAppList = new ArrayList<>();
            List<HSAppMemory> powerConsumingAppList = new ArrayList<>();
            List<HSAppMemory> systemAppList = new ArrayList<>();

            // The label lets a match in any of the three package checks skip straight to the next
            // scanned app. The checks run in a fixed order and the first match decides the group;
            // for example, an app that is both whitelisted and a launcher lands in
            // powerConsumingAppList because the whitelist is checked first.
            label_1:
            for (HSAppMemory appMemory : scannedAppsList) {
                // The whitelist is copied into an array again for every scanned app, so each app
                // is checked against the collection's contents at that moment.
                String[] whitelistedPackages = PowerBoostManager.whitelistedPackages.toArray(new String[0]);
                int count = whitelistedPackages.length;

                int i;
                String pkg;
                for (i = 0; i < count; ++i) {
                    pkg = whitelistedPackages[i];
                    if (pkg.equals(appMemory.packageName)) {
                        powerConsumingAppList.add(appMemory);
                        continue label_1;
                    }
                }

                // Input method packages count as system apps, so they are listed but start
                // unselected.
                String[] inputMethodPackages = SystemInfo.getInputMethodPackages().toArray(new String[0]);
                count = inputMethodPackages.length;

                for (i = 0; i < count; ++i) {
                    pkg = inputMethodPackages[i];
                    if (appMemory.packageName.equals(pkg)) {
                        systemAppList.add(appMemory);
                        continue label_1;
                    }
                }

                // Launcher packages from SystemInfo are treated the same way as input methods and
                // join the system group.
                String[] launcherPackages = SystemInfo.getLauncherPackages().toArray(new String[0]);
                count = launcherPackages.length;

                for (i = 0; i < count; ++i) {
                    pkg = launcherPackages[i];
                    if (appMemory.packageName.equals(pkg)) {
                        systemAppList.add(appMemory);
                        continue label_1;
                    }
                }

                // An app that matched no package list is split by isVisible(): visible apps join
                // the system group and start unselected, and the rest are normal and start
                // selected.
                if (appMemory.isVisible()) {
                    systemAppList.add(appMemory);
                } else {
                    normalAppList.add(appMemory);
                }
            }

            // Only one header is created, and all three groups become its sub items in the order
            // normal, power consuming, system. For example, scanned apps A (not visible), B
            // (whitelisted) and C (input method) become A selected, B selected and C unselected.
            PowerBoostHeaderAdapter headerItem = new PowerBoostHeaderAdapter(this);

            PowerBoostSubItem subItem;
            // The update clause calls setHeader(headerItem) after each body, so every sub item is
            // linked to the header it was just added to.
            for (Iterator<HSAppMemory> normalIterator = normalAppList.iterator(); normalIterator.hasNext(); subItem.setHeader(headerItem)) {
                HSAppInfo appMemory = normalIterator.next();
                subItem = new PowerBoostSubItem(this, appMemory.packageName, true);
                headerItem.addItem(subItem);
            }

            // Whitelisted apps are preselected like the normal group, but they are placed after
            // all normal apps.
            for (Iterator<HSAppMemory> powerConsumingIterator = powerConsumingAppList.iterator(); powerConsumingIterator.hasNext(); subItem.setHeader(headerItem)) {
                HSAppInfo appMemory = powerConsumingIterator.next();
                subItem = new PowerBoostSubItem(this, appMemory.packageName, true);
                headerItem.addItem(subItem);
            }

            // System apps are listed but not selected by default
            for (Iterator<HSAppMemory> systemIterator = systemAppList.iterator(); systemIterator.hasNext(); subItem.setHeader(headerItem)) {
                HSAppInfo appMemory = systemIterator.next();
                subItem = new PowerBoostSubItem(this, appMemory.packageName, false);
                headerItem.addItem(subItem);
            }

            // The header is added only when the scan list was non-empty, so the returned list has
            // either zero or one item.
            subItemList.add(headerItem);
        }

        return subItemList;
    }

    /**
     * Refreshes the header count and the boost button. The count and its singular or plural label
     * come from the size of scannedApps, not from how many items are selected; a null list shows
     * "0" with the plural label.
     */
    public final void updateButtonState() {
        TextView secondLine = findViewById(R.id.second_line);
        if (PowerBoostManager.getInstance().scannedApps != null) {
            secondLine.setText(PowerBoostManager.getInstance().scannedApps.size() == 1 ? getString(R.string.killer_found) : getString(R.string.killers_found));
            appCountView.setText(String.valueOf(PowerBoostManager.getInstance().scannedApps.size()));
        } else {
            secondLine.setText(getString(R.string.killers_found));
            appCountView.setText("0");
        }

        // The button state depends on whether any sub item under any header is selected. The loop
        // keeps going after a hit, which gives the same result as stopping at the first one.
        boolean hasSelectedItem = false;

        for (Object item : flexibleAdapter.getHeaderItems()) {
            for (PowerBoostSubItem subItem : ((PowerBoostHeaderAdapter) item).items) {
                if (subItem.selected) {
                    hasSelectedItem = true;
                }
            }
        }

        // With a selection the button gets the button_foot drawable and accepts clicks. Without
        // one it gets a flat disabled color and setClickable(false), so an empty list leaves the
        // boost unreachable.
        if (hasSelectedItem) {
            boostButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_foot));
            boostButton.setClickable(true);
        } else {
            boostButton.setBackgroundColor(getResources().getColor(R.color.power_boost_optimizer_button_disable));
            boostButton.setClickable(false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById below, or each lookup would return
        // null.
        setContentView(R.layout.activity_power_boost_details);
        appBarLayout = findViewById(R.id.max_boost_app_bar);
        toolbar = findViewById(R.id.max_boost_detail_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white_primary));
        toolbar.setTitle(getString(R.string.powerboost_appbar_title));
        setSupportActionBar(toolbar);
        appCountView = findViewById(R.id.app_count);
        descriptionLayout = findViewById(R.id.description);
        // As the app bar collapses, the listener shrinks and fades the app count and fades the
        // description.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Alpha falls twice as fast as the bar collapses. With a total scroll range of 400
                // and an offset of -100, alpha is 1 - 0.25 * 2 = 0.5; it reaches 0 at offset -200,
                // half the range, and goes below 0 past that. The same value is used as the
                // count's scale on both axes.
                float alpha = 1.0F - (float) Math.abs(i) / (float) appBarLayout.getTotalScrollRange() * 2.0F;
                appCountView.setScaleX(alpha);
                appCountView.setScaleY(alpha);
                appCountView.setAlpha(alpha);
                descriptionLayout.setAlpha(alpha);
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        boostButton = findViewById(R.id.max_boost_button);
        // The items reflect scannedApps as it stands here; later changes to that list do not
        // rebuild them. The adapter must exist before updateButtonState runs, because that method
        // reads its header items.
        flexibleAdapter = new eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.AbstractFlexibleItem>(dismissDialog());
        // Items animate in when scrolling in either direction, for 370 ms with a fast-out-slow-in
        // curve.
        eu.davidea.flexibleadapter.AnimatorAdapter flexibleAdapterConfig = flexibleAdapter.setAnimationOnReverseScrolling(true);
        flexibleAdapterConfig.setAnimationDuration(370L);
        flexibleAdapterConfig.setAnimationOnScrolling(true).setAnimationInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        // The first touch on the list turns scroll animation off, and nothing here turns it back
        // on. Returning false lets the RecyclerView still handle the touch as normal scrolling.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                flexibleAdapter.setAnimationOnScrolling(false);
                return false;
            }
        });
        recyclerView.setAdapter(flexibleAdapter);
        // The button stays hidden until the delayed animation starts. Its listener makes it
        // visible only at that start and sets the half scale first, so it never appears at full
        // width before scaling.
        boostButton.setVisibility(View.INVISIBLE);
        // 500 ms after onCreate, the button grows horizontally from half to full width over 200
        // ms.
        boostButton.postDelayed(new Runnable() {
            @Override
            public final void run() {
                ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(boostButton, "scaleX", 0.5F, 1.0F);
                scaleAnim.setDuration(200L);
                scaleAnim.setInterpolator(new LinearInterpolator());
                scaleAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animator) {
                        boostButton.setVisibility(View.VISIBLE);
                        boostButton.setScaleX(0.5F);
                    }
                });
                scaleAnim.start();
            }
        }, 500L);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // This first pass over the selection only feeds the analytics event with its size.
                // The clean itself gathers the selection again once the slide animation ends, 300
                // ms later.
                final List<String> selectedPackages = new ArrayList<>();
                for (Object item : flexibleAdapter.getHeaderItems()) {
                    for (PowerBoostSubItem subItem : ((PowerBoostHeaderAdapter) item).items) {
                        if (subItem.selected) {
                            selectedPackages.add(subItem.packageName);
                        }
                    }
                }

                Analytics.logEventWithKeyValues("PowerBoost_DetailPage_BtnBoost_Clicked", "AppNum", String.valueOf(selectedPackages.size()));

                AccessibilityPermissionHelper accessibilityPermissionHelper = AccessibilityPermissionHelper.instance;
                // Whether accessibility is enabled decides the path. If it is, the clean sequence
                // starts at once; if not, the permission dialog is shown and the same sequence
                // runs from its callback.
                boolean hasPermission = PermissionUtils.isAccessibilityEnabled();

                if (hasPermission) {
                    final PowerBoostDetailsActivity activity = PowerBoostDetailsActivity.this;
                    // Ads for entrance 6 are preloaded as the clean starts, ahead of the promotion
                    // request in showBoostResult, which uses the same entrance value.
                    PromoteHelper.preLoadPromoteAds(6);
                    // Each click creates a new controller, which owns the overlay views,
                    // animators, window manager and state used below.
                    final CleanAnimationController controller = new CleanAnimationController(activity);
                    // The list slides up 100 px from its current position over 300 ms. The cleaner
                    // is started only from onAnimationEnd, so nothing is cleaned before the slide
                    // finishes.
                    ObjectAnimator slideAndVanishAnimator = ObjectAnimator.ofFloat(recyclerView, "translationY", -100F);
                    slideAndVanishAnimator.setDuration(300L);
                    slideAndVanishAnimator.setInterpolator(new LinearInterpolator());
                    slideAndVanishAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            // Resets the translation so the list returns to its normal place once
                            // the slide is done.
                            recyclerView.setTranslationY(0.0F);
                            // The selection is gathered again here, so the cleaner receives it as
                            // it stands when the animation ends. The icon lookups in onFinished
                            // and onProgress index into this same list.
                            final List<String> selectedPackages = new ArrayList<>();
                            for (Object item : flexibleAdapter.getHeaderItems()) {
                                for (PowerBoostSubItem subItem : ((PowerBoostHeaderAdapter) item).items) {
                                    if (subItem.selected) {
                                        selectedPackages.add(subItem.packageName);
                                    }
                                }
                            }
                            // The Settings package is excluded from app lock before cleaning
                            // starts; onError and onCancelled call stopIgnoreLockOnApp for the
                            // same package.
                            AppLockProvider.startIgnoreLockOnApp("com.android.settings");

                            // Memory in use before the clean is total minus available memory; for
                            // example, a total of 4000 with 1500 available stores 2500.
                            PowerBoostProvider.setBeforeCleanMemoryUsedSize(MemoryUtils.getTotalMemory() - MemoryUtils.getAvailableMemory());
                            AccessibilityCleaner.CleanerHolder.getInstance().start(selectedPackages, new AccessibilityCleaner.CleanListener() {
                                @Override
                                public final void onFinished() {
                                    // On finish the controller is shown the icon of the first
                                    // selected package, with the second flag set to true.
                                    controller.animateAppClean(InstalledAppCache.getInstance().getIcon(
                                            selectedPackages.get(0)), true, false, selectedPackages.size());
                                }

                                @Override
                                public final void onProgress(int i, int size, String packageName) {
                                    StringBuilder logBuilder = (new StringBuilder("MaxBoost clean onProgressUpdate, index = ")).append(i).append(" : ");
                                    final String totalAppSize = packageName;
                                    logBuilder.append(packageName);
                                    // The app is removed through the list rather than the
                                    // iterator, and the break right after the removal stops the
                                    // iteration over the changed list. With standard Java lists,
                                    // continuing to iterate would throw
                                    // ConcurrentModificationException.
                                    Iterator<HSAppMemory> appIterator = PowerBoostManager.getInstance().scannedApps.iterator();

                                    HSAppMemory appMemory;
                                    while (appIterator.hasNext()) {
                                        appMemory = appIterator.next();
                                        if (appMemory.packageName.equals(totalAppSize)) {
                                            // Each cleaned package adds the memory it held
                                            // to releasedMemory, which onCancelled stores as the
                                            // cleaned size. Only the first matching entry counts,
                                            // and a package reported again adds nothing because it
                                            // was already removed.
                                            releasedMemory += appMemory.getSize();
                                            PowerBoostManager.getInstance().scannedApps.remove(appMemory);
                                            break;
                                        }
                                    }

                                    // When i is below size, the controller is shown the icon at
                                    // index i of selectedPackages; with size 3 and i = 1, that is
                                    // the second selected app. When i equals size, no new icon is
                                    // shown.
                                    if (i < size) {
                                        controller.animateAppClean(InstalledAppCache.getInstance().getIcon(
                                                selectedPackages.get(i)), false, false, selectedPackages.size());
                                    }

                                }

                                @Override
                                public final void onError(int i, String packageName) {
                                    // The controller is closed by a FinishRunnable 500 ms later.
                                    // new Handler() binds it to the looper of the thread that
                                    // calls onError.
                                    CleanAnimationController controller1 = controller;
                                    (new Handler()).postDelayed(new FinishRunnable(controller1), 500L);
                                    String ERROR_POSITION = "com.android.settings";
                                    AppLockProvider.stopIgnoreLockOnApp(ERROR_POSITION);
                                }

                                @Override
                                public final void onCancelled() {
                                    // The controller gets no icon, the end flag set to true and
                                    // the total number of selected packages.
                                    controller.animateAppClean(null, false, true, selectedPackages.size());
                                    // Marks the session as really cleaned, records the current
                                    // time, and stores releasedMemory, which by now holds the
                                    // sizes added in onProgress.
                                    PowerBoostProvider.setRealCleanInCurrentSession(true);
                                    PowerBoostProvider.setCleanValidInCurrentSession(true);
                                    PowerBoostProvider.setRealCleanTime(System.currentTimeMillis());
                                    PowerBoostProvider.setCleanMemorySize(releasedMemory);
                                    String ERROR_POSITION = "com.android.settings";
                                    AppLockProvider.stopIgnoreLockOnApp(ERROR_POSITION);

                                    // Cancels the notification with this fixed id, then broadcasts
                                    // the boost-done action, which setPackage limits to this app's
                                    // own package.
                                    NotificationManager manager = (NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.cancel(665250);

                                    Intent boostDoneIntent = new Intent("notification_toggle.ACTION_BOOST_DONE");
                                    boostDoneIntent.setPackage(AppFramework.getContext().getPackageName());
                                    sendBroadcast(boostDoneIntent);
                                }
                            });
                        }
                    });
                    slideAndVanishAnimator.start();
                    // The overlay's toolbar, animation layout and app icon start invisible while
                    // the root view fades in from 0 to 1 and slides up from 100 px to 0 over 200
                    // ms. ToolbarShowListener is attached to that set with the controller.
                    controller.toolbar.setVisibility(View.INVISIBLE);
                    controller.animationLayout.setVisibility(View.INVISIBLE);
                    controller.appIcon.setVisibility(View.INVISIBLE);
                    ObjectAnimator showToolBarAnimator = ObjectAnimator.ofFloat(controller.rootView, "alpha", 0F, 1F);
                    ObjectAnimator slideText1AndText2 = ObjectAnimator.ofFloat(controller.rootView, "translationY", 100F, 0F);
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(200L);
                    set.playTogether(showToolBarAnimator, slideText1AndText2);
                    set.addListener(new ToolbarShowListener(controller));
                    set.start();

                    // The fan turns a full circle each second and repeats without end, since a
                    // repeat count of -1 is ValueAnimator.INFINITE. It starts after a 100 ms delay
                    // and is stored on the controller so it can be reached later.
                    controller.runningAnimator = ObjectAnimator.ofFloat(controller.fanBlades, "rotation", 0F, 360F);
                    controller.runningAnimator.setDuration(1000L);
                    controller.runningAnimator.setInterpolator(new LinearInterpolator());
                    controller.runningAnimator.setRepeatMode(ValueAnimator.RESTART);
                    controller.runningAnimator.setRepeatCount(-1);
                    controller.runningAnimator.setStartDelay(100L);
                    controller.runningAnimator.start();
                    controller.fanBlades.setLayerType(1, null);
                    // The animation layout scales from 90% to full size on both axes and fades in
                    // over 400 ms, with ScaleInListener attached to the set.
                    ObjectAnimator scaleUpXAnimator = ObjectAnimator.ofFloat(controller.animationLayout, "scaleX", 0.9F, 1F);
                    ObjectAnimator scaleUpYAnimator = ObjectAnimator.ofFloat(controller.animationLayout, "scaleY", 0.9F, 1F);
                    ObjectAnimator showUpAnimator = ObjectAnimator.ofFloat(controller.animationLayout, "alpha", 0F, 1F);
                    AnimatorSet lastSet = new AnimatorSet();
                    lastSet.setDuration(400L);
                    lastSet.playTogether(scaleUpXAnimator, scaleUpYAnimator, showUpAnimator);
                    lastSet.addListener(new ScaleInListener(controller));
                    lastSet.start();
                    // Overlay window that shows the cleaning animation
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    // TYPE_PHONE puts rootView in its own window above other windows instead of
                    // inside this activity, using a translucent RGBA pixel format.
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    layoutParams.format = PixelFormat.RGBA_8888;
                    // The hardware acceleration flag is added only on API 18 and above.
                    if (Build.VERSION.SDK_INT >= 18) {
                        layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                    }

                    layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    // NOT_FOCUSABLE keeps key input away from the overlay, and NOT_TOUCH_MODAL
                    // lets touches outside its bounds reach the windows behind it. The screen is
                    // kept on and the overlay is locked to portrait.
                    layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                    // The animators above have already started whether or not the window can be
                    // added.
                    try {
                        controller.windowManager.addView(controller.rootView, layoutParams);
                        // state becomes 1 only when addView succeeds. If addView is refused the
                        // overlay is not shown and state keeps its prior value.
                        controller.state = 1;

                    } catch (SecurityException | WindowManager.BadTokenException e) {
                        e.toString();
                    }

                } else {
                    // The default message is formatted with the app name. A RemoteConfig value of
                    // 1 at Application/Modules/PowerBoost/ShowWhichSentence switches to the second
                    // wording, and a missing value falls back to 0 and the first wording.
                    String promotionMessage = getString(R.string.power_boost_permission_dialog_body_message, getString(R.string.app_name));
                    if (RemoteConfig.getInteger(0, new String[]{"Application", "Modules", "PowerBoost", "ShowWhichSentence"}) == 1) {
                        promotionMessage = getString(R.string.power_boost_permission_dialog_body_message_two);
                    }

                    // The dialog's runnable starts this activity's own class again with fixed
                    // intent flags. It then waits 500 ms and runs the same clean sequence as the
                    // enabled branch.
                    accessibilityPermissionHelper.showDialog(PowerBoostDetailsActivity.this, new Runnable() {
                        @Override
                        public final void run() {
                            Intent newIntent = (new Intent(PowerBoostDetailsActivity.this, PowerBoostDetailsActivity.class)).addFlags(603979776);
                            startActivity(newIntent);
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    final PowerBoostDetailsActivity activity = PowerBoostDetailsActivity.this;
                                    PromoteHelper.preLoadPromoteAds(6);
                                    final CleanAnimationController controller = new CleanAnimationController(activity);
                                    // From here on, the steps match the enabled branch: slide the
                                    // list, then start the cleaner only from onAnimationEnd.
                                    ObjectAnimator slideAndVanishAnimator = ObjectAnimator.ofFloat(recyclerView, "translationY", -100F);
                                    slideAndVanishAnimator.setDuration(300L);
                                    slideAndVanishAnimator.setInterpolator(new LinearInterpolator());
                                    slideAndVanishAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public final void onAnimationEnd(Animator animation) {
                                            recyclerView.setTranslationY(0.0F);
                                            // The selection is read after the relaunch and the
                                            // slide, so it reflects the items as they are at that
                                            // point.
                                            final List<String> selectedPackages = new ArrayList<>();
                                            for (Object item : flexibleAdapter.getHeaderItems()) {
                                                for (PowerBoostSubItem subItem : ((PowerBoostHeaderAdapter) item).items) {
                                                    if (subItem.selected) {
                                                        selectedPackages.add(subItem.packageName);
                                                    }
                                                }
                                            }
                                            AppLockProvider.startIgnoreLockOnApp("com.android.settings");

                                            // As in the enabled branch, used memory before the
                                            // clean is total minus available memory.
                                            PowerBoostProvider.setBeforeCleanMemoryUsedSize(MemoryUtils.getTotalMemory() - MemoryUtils.getAvailableMemory());
                                            AccessibilityCleaner.CleanerHolder.getInstance().start(selectedPackages, new AccessibilityCleaner.CleanListener() {
                                                @Override
                                                public final void onFinished() {
                                                    controller.animateAppClean(InstalledAppCache.getInstance().getIcon(
                                                            selectedPackages.get(0)), true, false, selectedPackages.size());
                                                }

                                                @Override
                                                public final void onProgress(int i, int size, String packageName) {
                                                    StringBuilder logBuilder = (new StringBuilder("MaxBoost clean onProgressUpdate, index = ")).append(i).append(" : ");
                                                    final String totalAppSize = packageName;
                                                    logBuilder.append(packageName);
                                                    Iterator<HSAppMemory> appIterator = PowerBoostManager.getInstance().scannedApps.iterator();

                                                    HSAppMemory appMemory;
                                                    while (appIterator.hasNext()) {
                                                        appMemory = appIterator.next();
                                                        if (appMemory.packageName.equals(totalAppSize)) {
                                                            // Adds the cleaned app's size and removes it from
                                                            // the shared scan list; the break that follows must
                                                            // stay right after the removal.
                                                            releasedMemory += appMemory.getSize();
                                                            PowerBoostManager.getInstance().scannedApps.remove(appMemory);
                                                            break;
                                                        }
                                                    }

                                                    // As above, an index below size picks the icon of
                                                    // that selected package, and an index equal to size
                                                    // adds none.
                                                    if (i < size) {
                                                        controller.animateAppClean(InstalledAppCache.getInstance().getIcon(
                                                                selectedPackages.get(i)), false, false, selectedPackages.size());
                                                    }

                                                }

                                                @Override
                                                public final void onError(int i, String packageName) {
                                                    // The overlay is closed 500 ms after an error, and
                                                    // the Settings package is then no longer excluded
                                                    // from app lock.
                                                    CleanAnimationController controller1 = controller;
                                                    (new Handler()).postDelayed(new FinishRunnable(controller1), 500L);
                                                    String ERROR_POSITION = "com.android.settings";
                                                    AppLockProvider.stopIgnoreLockOnApp(ERROR_POSITION);
                                                }

                                                @Override
                                                public final void onCancelled() {
                                                    // End of run: final controller update, session flags
                                                    // and time, the released memory total, the
                                                    // notification cancel and the boost-done broadcast.
                                                    controller.animateAppClean(null, false, true, selectedPackages.size());
                                                    PowerBoostProvider.setRealCleanInCurrentSession(true);
                                                    PowerBoostProvider.setCleanValidInCurrentSession(true);
                                                    PowerBoostProvider.setRealCleanTime(System.currentTimeMillis());
                                                    PowerBoostProvider.setCleanMemorySize(releasedMemory);
                                                    String ERROR_POSITION = "com.android.settings";
                                                    AppLockProvider.stopIgnoreLockOnApp(ERROR_POSITION);

                                                    NotificationManager manager = (NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                                    manager.cancel(665250);

                                                    Intent boostDoneIntent = new Intent("notification_toggle.ACTION_BOOST_DONE");
                                                    boostDoneIntent.setPackage(AppFramework.getContext().getPackageName());
                                                    sendBroadcast(boostDoneIntent);
                                                }
                                            });
                                        }
                                    });
                                    slideAndVanishAnimator.start();
                                    controller.toolbar.setVisibility(View.INVISIBLE);
                                    controller.animationLayout.setVisibility(View.INVISIBLE);
                                    controller.appIcon.setVisibility(View.INVISIBLE);
                                    ObjectAnimator showToolBarAnimator = ObjectAnimator.ofFloat(controller.rootView, "alpha", 0F, 1F);
                                    ObjectAnimator slideText1AndText2 = ObjectAnimator.ofFloat(controller.rootView, "translationY", 100F, 0F);
                                    AnimatorSet set = new AnimatorSet();
                                    set.setDuration(200L);
                                    set.playTogether(showToolBarAnimator, slideText1AndText2);
                                    set.addListener(new ToolbarShowListener(controller));
                                    set.start();

                                    controller.runningAnimator = ObjectAnimator.ofFloat(controller.fanBlades, "rotation", 0F, 360F);
                                    controller.runningAnimator.setDuration(1000L);
                                    controller.runningAnimator.setInterpolator(new LinearInterpolator());
                                    controller.runningAnimator.setRepeatMode(ValueAnimator.RESTART);
                                    controller.runningAnimator.setRepeatCount(-1);
                                    controller.runningAnimator.setStartDelay(100L);
                                    controller.runningAnimator.start();
                                    controller.fanBlades.setLayerType(1, null);
                                    ObjectAnimator scaleUpXAnimator = ObjectAnimator.ofFloat(controller.animationLayout, "scaleX", 0.9F, 1F);
                                    ObjectAnimator scaleUpYAnimator = ObjectAnimator.ofFloat(controller.animationLayout, "scaleY", 0.9F, 1F);
                                    ObjectAnimator showUpAnimator = ObjectAnimator.ofFloat(controller.animationLayout, "alpha", 0F, 1F);
                                    AnimatorSet lastSet = new AnimatorSet();
                                    lastSet.setDuration(400L);
                                    lastSet.playTogether(scaleUpXAnimator, scaleUpYAnimator, showUpAnimator);
                                    lastSet.addListener(new ScaleInListener(controller));
                                    lastSet.start();
                                    // Overlay window that shows the cleaning animation
                                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                                    // The window parameters match the enabled branch: an overlay
                                    // type above other windows, not focusable, screen kept on and
                                    // portrait only.
                                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                                    layoutParams.format = PixelFormat.RGBA_8888;
                                    // The hardware acceleration flag is added only on API 18 and above.
                                    if (Build.VERSION.SDK_INT >= 18) {
                                        layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                                    }

                                    layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                    layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                                    layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                                    try {
                                        controller.windowManager.addView(controller.rootView, layoutParams);
                                        // state becomes 1 only when addView succeeds. If
                                        // addView is refused the overlay is not shown and state
                                        // keeps its prior value.
                                        controller.state = 1;

                                    } catch (SecurityException | WindowManager.BadTokenException e) {
                                        e.toString();
                                    }
                                }
                            }, 500L);

                        }
                    }, null, getString(R.string.power_boost_permission_dialog_title), promotionMessage, getString(R.string.turn_on_to_power_boost_phone, getString(R.string.app_name)), "Power Boost", 1);
                }
            }
        });
        // This must run after setOnClickListener, because setting a click listener makes the view
        // clickable again and would undo the disabled state.
        updateButtonState();
        // Starts the released-memory total at 0 for this screen; only onProgress adds to it.
        releasedMemory = 0L;

        // When scannedApps is null the activity closes right after setup. dismissDialog and
        // updateButtonState already accept null, so setup completes before the finish.
        if (PowerBoostManager.getInstance().scannedApps == null) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue;

        // The toolbar's home button closes the screen; all other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // An extra in the launching intent decides whether the two header lines fade in. The fade
        // is posted to descriptionLayout, so it runs from that view's queue rather than during
        // onResume itself.
        if (getIntent().getBooleanExtra("INTENT_NEED_APPBAR_LAYOUT_ANIMATION", false)) {
            descriptionLayout.post(new Runnable() {
                @Override
                public final void run() {
                    TextView firstLine = findViewById(R.id.first_line);
                    // Each line fades from 0 to 1 over 200 ms; the two animators start together.
                    ObjectAnimator firstLineAlphaSet = ObjectAnimator.ofFloat(firstLine, "alpha", 0F, 1F);
                    firstLineAlphaSet.setDuration(200L);
                    firstLineAlphaSet.start();
                    TextView secondLine = findViewById(R.id.second_line);
                    ObjectAnimator secondLineAlphaSet = ObjectAnimator.ofFloat(secondLine, "alpha", 0F, 1F);
                    secondLineAlphaSet.setDuration(200L);
                    secondLineAlphaSet.start();
                }
            });
        } else {
            // Without the extra, both lines are set fully opaque, so they are visible whatever
            // alpha the layout or an earlier fade left them with.
            findViewById(R.id.first_line).setAlpha(1F);
            findViewById(R.id.second_line).setAlpha(1F);
        }

        // Logs the viewed event with the scan size, or 0 when the list is null. It runs on every
        // resume, not only the first.
        int scannedAppSize = PowerBoostManager.getInstance().scannedApps != null ? PowerBoostManager.getInstance().scannedApps.size() : 0;
        Analytics.logEventWithKeyValues("PowerBoost_DetailPage_Viewed", "AppNum", String.valueOf(scannedAppSize));

    }
}
