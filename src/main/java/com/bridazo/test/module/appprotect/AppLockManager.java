/*
 * Shows a full-screen lock window over any locked app that comes to the foreground, and tracks
 * what is needed to decide when to show it. initialize() builds the single instance, and
 * getInstance() returns null until it has run. Top-app changes from TopAppMonitor reach
 * mTopAppListener, which checks the skip, ignore and hint-toast state before posting the window
 * setup to mHandler. The unlock callback either removes the window or first shows a dialog over
 * it. A screen on/off receiver and a usage-access watcher start or stop monitoring as that
 * permission changes, and icon dominant colours are cached per package.
 */
package com.bridazo.test.module.appprotect;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.nativeads.AcbNativeAdManager;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.device.monitor.topapp.TopAppMonitor;
import com.bridazo.test.R;
import com.bridazo.test.permission.PermissionUtils;
import com.bridazo.test.common.SystemInfo;
import com.bridazo.test.module.appprotect.intruderselfie.IntruderSelfiePopActivity;
import com.bridazo.test.module.appprotect.lockscreen.AppLockFloatWindow;
import com.bridazo.test.module.appprotect.lockscreen.CardPagerAdapter;
import com.bridazo.test.module.appprotect.lockscreen.LockScreenDialogFloatWindow;
import com.bridazo.test.module.appprotect.lockscreen.PresentationPanelArea;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppLockManager {
    /**
     * Written once by initialize(); volatile so other threads see the finished instance.
     */
    private static volatile AppLockManager sInstance;
    /**
     * One overlay view, inflated once and added to or removed from the window manager each time a
     * locked app is shown; its shown flag is what says whether it is on screen.
     */
    private AppLockFloatWindow mFloatWindow;
    /**
     * One-shot bypass: the next time this package reaches the foreground, no lock is shown and the
     * field is cleared, so the time after that it is locked again.
     */
    String mSkippedPackage;
    /**
     * Package-private so other classes in this package can exempt packages; an entry here
     * suppresses the lock for as long as it stays in the set.
     */
    Set<String> mIgnoredPackages = new HashSet<>();
    private int mLockMode;
    /**
     * Per-package count of hint toasts, used only when mLockMode is 1. A package with an entry
     * gets the toast path instead of the lock window, so removing entries brings the lock back.
     */
    private Map<String, Integer> mToastShownCounts = new HashMap<>();
    private int mUnlockToastMaxAmount;
    private Toast mHintToast;
    private LockScreenDialogFloatWindow mLockScreenDialog;
    /**
     * Maps a package to its icon colour, or to 0 when no bitmap icon was available, so each
     * package is computed at most once.
     */
    public Map<String, Integer> mDominantColorCache = new HashMap<>();
    /**
     * Built with the no-argument constructor, so it runs posted work on the looper of the thread
     * that called initialize().
     */
    private Handler mHandler = new Handler();

    private TopAppMonitor.TopAppListener mTopAppListener = new TopAppMonitor.TopAppListener() {
        @Override
        public void onTopAppChanged(final String packageName) {
            // Any window left from the previous foreground app is removed first, so a window is
            // never left over an app the user has already switched away from.
            if (mFloatWindow.shown.get()) {
                mFloatWindow.removeLockWindow();
                if (mLockScreenDialog != null) {
                    mLockScreenDialog.dismiss();
                }
            }
            if (AppLockProvider.isAppLocked(packageName)) {
                // The skip is consumed on match. Example: with mSkippedPackage set to a package,
                // the first switch to it returns here and clears the field, and the second switch
                // locks it.
                if (TextUtils.equals(packageName, mSkippedPackage)) {
                    mSkippedPackage = "";
                    return;
                }
                if (mIgnoredPackages.contains(packageName)) {
                    return;
                }
                // Only in mode 1 and only for packages that already have an entry, which
                // resetToastCount creates. The count rises on every entry, but the toast shows
                // only below the limit. Example: with a limit of 5, entries with counts 0 to 4
                // show the toast, and later entries show nothing and no lock window until the
                // screen turns off and clears the map.
                if (mLockMode == 1 && mToastShownCounts.containsKey(packageName)) {
                    Integer count = mToastShownCounts.get(packageName);
                    if (count < mUnlockToastMaxAmount) {
                        // The toast is built once and reused, so repeated calls to show() do not
                        // stack separate toast views.
                        if (mHintToast == null) {
                            mHintToast = new Toast(AppFramework.getContext());
                            mHintToast.setView(View.inflate(AppFramework.getContext(),
                                    R.layout.toast_hint_lock_after_screen_off, null));
                            mHintToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        mHintToast.show();
                    }
                    mToastShownCounts.put(packageName, count + 1);
                } else {
                    // The window is only shown when usage access is not required, and only for
                    // packages the installed-app cache knows about.
                    if (!PermissionUtils.isUsageAccessRequired()) {
                        final ApplicationInfo info = InstalledAppCache.getInstance().getAppInfo(packageName);
                        if (info != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String appName = InstalledAppCache.getInstance().getLabel(info);
                                    // Checked again inside the posted task because an earlier post
                                    // may already have shown the window before this one runs.
                                    if (mFloatWindow.shown.get()) {
                                        return;
                                    }
                                    mFloatWindow.label = appName;
                                    mFloatWindow.protectedPackageName = packageName;
                                    // The failure count is reset per showing, so a count from one
                                    // app's lock window does not carry over to the next.
                                    mFloatWindow.failureCount = 0;
                                    mFloatWindow.updateSettingsVisibility();
                                    try {
                                        // If adding the view fails, the task returns before shown
                                        // is set to true, so the next top-app change tries again
                                        // from scratch.
                                        mFloatWindow.windowManager.addView(mFloatWindow, mFloatWindow.layoutParams);
                                    } catch (SecurityException | IllegalStateException | WindowManager.BadTokenException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    Analytics.logEventWithParams("App_Started", SystemInfo.getInstallReferrerInfo());
                                    if (TextUtils.isEmpty(mFloatWindow.label)) {
                                        mFloatWindow.titleAppArea.setVisibility(View.GONE);
                                    } else {
                                        mFloatWindow.titleAppArea.setVisibility(View.VISIBLE);
                                        mFloatWindow.titleAppName.setText(mFloatWindow.label);
                                        mFloatWindow.titleAppIcon.setImageDrawable(mFloatWindow.getProtectedAppIcon());
                                    }

                                    // Which title is visible depends on the pager page: page 0
                                    // shows the self title and hides the app title, and any other
                                    // page does the reverse.
                                    if (mFloatWindow.lockPanelArea.getAdsPagerCurrentItem() == 0) {
                                        AppLockFloatWindow.setViewAlpha(mFloatWindow.titleAppArea, 0);
                                        AppLockFloatWindow.setViewAlpha(mFloatWindow.titleSelfArea, 1);
                                    } else {
                                        AppLockFloatWindow.setViewAlpha(mFloatWindow.titleAppArea, 1);
                                        AppLockFloatWindow.setViewAlpha(mFloatWindow.titleSelfArea, 0);
                                    }

                                    PresentationPanelArea lockPanelArea = mFloatWindow.lockPanelArea;
                                    Drawable panelAppIcon = mFloatWindow.getPanelAppIcon();
                                    String panelAppName = mFloatWindow.getPanelAppName();
                                    if (lockPanelArea.adImage != null) {
                                        lockPanelArea.adImage.setImageDrawable(panelAppIcon);
                                    }
                                    if (lockPanelArea.adTitle != null) {
                                        lockPanelArea.adTitle.setText(panelAppName);
                                    }
                                    mFloatWindow.backgroundCover.setImageDrawable(mFloatWindow.getBackgroundCoverDrawable());
                                    // init pattern view and pin keyboard
                                    switch (AppLockProvider.getLockStyle()) {
                                        // Style 101 shows only the pattern view and 102 shows only
                                        // the PIN keyboard and indicator; any other value leaves
                                        // their visibility as it was.
                                        case 101:
                                            mFloatWindow.patternView.setVisibility(View.VISIBLE);
                                            mFloatWindow.pinKeyboardView.setVisibility(View.INVISIBLE);
                                            mFloatWindow.pinIndicatorView.setVisibility(View.INVISIBLE);
                                            break;
                                        case 102:
                                            mFloatWindow.patternView.setVisibility(View.INVISIBLE);
                                            mFloatWindow.pinKeyboardView.setVisibility(View.VISIBLE);
                                            mFloatWindow.pinIndicatorView.setVisibility(View.VISIBLE);
                                            break;
                                        default:
                                            break;
                                    }
                                    mFloatWindow.patternView.setPathHide(AppLockProvider.isUnlockLineHide());
                                    mFloatWindow.pinIndicatorView.reset();

                                    // load a native ad into the panel's card pager
                                    List<AcbNativeAd> nativeAds = AcbNativeAdManager.fetch(AppFramework.getContext(),
                                            "Optimizer_A(NativeAds)AppLock");
                                    if (nativeAds.size() > 0) {
                                        new StringBuilder("loadAds() adbNativeAds.size() = ").append(nativeAds.size());
                                        CardPagerAdapter adapter = lockPanelArea.adapter;
                                        new StringBuilder("updateNativeAds() nativeAds.size = ").append(nativeAds.size());
                                        if (nativeAds.size() > 0) {
                                            // With more than one card already present,
                                            // removeAdCard runs first, so each showing replaces
                                            // the earlier ad card instead of adding another.
                                            if (adapter.cards.size() > 1) {
                                                adapter.removeAdCard();
                                            }
                                            adapter.cards.add(adapter.new NativeAdCard(nativeAds.get(0)));
                                            adapter.notifyDataSetChanged();
                                        }
                                        // Jumps to page 1, without animation, only when there is a
                                        // card beyond the first.
                                        if (lockPanelArea.adapter.getCount() > 1) {
                                            lockPanelArea.adsPager.setCurrentItem(1, false);
                                            lockPanelArea.adapter.notifyDataSetChanged();
                                        }
                                        Analytics.logEventWithKeyValues("AppLock_PageUnlock_OnOtherApps_Viewed",
                                                "WhetherAds", "Yes");
                                    } else {
                                        Analytics.logEventWithKeyValues("AppLock_PageUnlock_OnOtherApps_Viewed",
                                                "WhetherAds", "No");
                                    }
                                    PresentationPanelArea.resetState();
                                    // Set last, after every early return, so shown is true only
                                    // for a window that was actually added and filled in.
                                    mFloatWindow.shown.set(true);
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    private AppLockManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout depends on the platform level, with Lollipop as the split; both are
            // expected to inflate to AppLockFloatWindow.
            mFloatWindow = (AppLockFloatWindow) LayoutInflater.from(AppFramework.getContext()).inflate(R.layout.float_window_app_lock_high_version_layout, null);
        } else {
            mFloatWindow = (AppLockFloatWindow) LayoutInflater.from(AppFramework.getContext()).inflate(R.layout.float_window_app_lock_low_version_layout, null);
        }
        mFloatWindow.setOnUnlockSuccessListener(new AppLockFloatWindow.OnUnlockSuccessListener() {
            @Override
            public void onUnlocked(final String packageName) {
                // When the relock hint is pending, the flag is reset so the dialog appears only
                // once. The lock window stays up behind the dialog until OK removes both.
                if (AppLockProvider.isNeedHintRelockAfterScreenOff()) {
                    AppLockProvider.resetNeedHintRelockAfterScreenOff();
                    mLockScreenDialog = (LockScreenDialogFloatWindow) View.inflate(AppFramework.getContext(), R.layout.float_window_lock_screen_dialog, null);
                    mLockScreenDialog.setOnOkClickListener(new LockScreenDialogFloatWindow.OnOkClickListener() {
                        @Override
                        public void onOkClick() {
                            mFloatWindow.removeLockWindow();
                            mLockScreenDialog.dismiss();
                        }
                    });
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LockScreenDialogFloatWindow dialog = mLockScreenDialog;
                            // The attached flag prevents a second addView for a dialog that is
                            // already in the window manager.
                            if (!dialog.attached) {
                                try {
                                    dialog.windowManager.addView(dialog, dialog.layoutParams);
                                } catch (SecurityException | IllegalStateException | WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                dialog.attached = true;
                            }
                        }
                    });
                } else {
                    mFloatWindow.removeLockWindow();

                    if (AppLockProvider.hasNewIntruderPhoto()) {
                        // Starting an activity from the application context needs
                        // FLAG_ACTIVITY_NEW_TASK. The package name lets the popup know which app
                        // was being opened.
                        AppFramework.getContext().startActivity(
                                new Intent(AppFramework.getContext(), IntruderSelfiePopActivity.class)
                                        .putExtra("INTENT_EXTRA_KEY_PROTECTED_APP_PACKAGE_NAME", packageName)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
        });

        // The mode is read once here; after that only setLockMode changes it.
        mLockMode = AppLockProvider.getRelockType();
        if (!PermissionUtils.isUsageAccessRequired()) {
            startMonitoring();
            mFloatWindow.updateSettingsVisibility();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        AppFramework.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    // In mode 1, clearing every count on screen off removes all entries, so the
                    // next entry into each locked app shows the lock window again.
                    if (mLockMode == 1) {
                        mToastShownCounts.clear();
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    // Screen on re-checks usage access, because it can have been granted or
                    // revoked while the screen was off.
                    if (PermissionUtils.isUsageAccessRequired()) {
                        stopMonitoring();
                    } else {
                        startMonitoring();
                        mFloatWindow.updateSettingsVisibility();
                    }
                }
            }
        }, filter);


        // Sets how many hint toasts a package may show per screen-off cycle in mode 1, with 5
        // passed alongside the remote-config key path.
        mUnlockToastMaxAmount = RemoteConfig.getInt(5,
                new String[]{"Application", "Modules", "AppLock", "UnlockToastOnOtherAppAmount"});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PermissionUtils.isUsageAccessRequired()) {
            final AppOpsManager appOpsManager = (AppOpsManager) AppFramework.getContext().getSystemService(Context.APP_OPS_SERVICE);
            // Watching starts only when usage access is needed and not yet allowed.
            if (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), AppFramework.getContext().getPackageName()) != AppOpsManager.MODE_ALLOWED) {
                appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppFramework.getContext().getPackageName(), new AppOpsManager.OnOpChangedListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onOpChanged(String op, String packageName) {
                        // The callback may fire for other mode changes, so the op is checked
                        // again. The watcher removes itself on the first allowed result, which
                        // makes this a one-time setup.
                        if (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), AppFramework.getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                            appOpsManager.stopWatchingMode(this);

                            AppLockProvider.markUsageAccessPermissionGiven();
                            AppFramework.getContext().startActivity(
                                    new Intent(AppFramework.getContext(), AppLockHomeActivity.class)
                                            .putExtra("INTENT_EXTRA_SHOULD_TOAST_HINT_LOCKED_APP_AMOUNT", true)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK));
                            startMonitoring();
                            mFloatWindow.updateSettingsVisibility();

                            // Let the settings app be locked again after 10 seconds
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppLockProvider.stopIgnoreLockOnApp("com.android.settings");
                                }
                            }, 10000);
                        }
                    }
                });
            }
        }

        // Runs last, once the rest of the constructor has set up the instance.
        preloadColors();
    }

    public static void initialize() {
        sInstance = new AppLockManager();
    }

    public static AppLockManager getInstance() {
        return sInstance;
    }


    /**
     * Fills the colour cache for every locked app so the first lock screen does not wait on icon
     * decoding.
     */
    private void preloadColors() {
        List<String> packageList = AppLockProvider.getLockedAppList();
        for (String packageName : packageList) {
            if (!mDominantColorCache.containsKey(packageName)) {
                getDominantColor(packageName);
            }

        }
    }

    /**
     * The counts are cleared because entries made under the old mode would otherwise send packages
     * down the toast path under the new one.
     */
    public final void setLockMode(int lockMode) {
        mLockMode = lockMode;
        mToastShownCounts.clear();
    }

    /**
     * Does nothing outside mode 1. Putting 0 makes the listener show toasts for this package
     * instead of the lock window, up to mUnlockToastMaxAmount times.
     */
    public final void resetToastCount(String packageName) {
        if (mLockMode == 1) {
            mToastShownCounts.put(packageName, 0);
        }
    }

    /**
     * Returns the cached colour when there is one. Otherwise it decodes the dominant colour from a
     * BitmapDrawable icon, or stores 0 for a missing or non-bitmap icon so that lookup is not
     * repeated.
     */
    public final int getDominantColor(String packageName) {
        int dominantColor;
        if (mDominantColorCache.containsKey(packageName)) {
            dominantColor = mDominantColorCache.get(packageName);
        } else {
            Drawable icon = InstalledAppCache.getInstance().getIcon(packageName);
            if (icon != null && icon instanceof BitmapDrawable) {
                dominantColor = AppLockExclusions.getDominantColor(((BitmapDrawable) icon).getBitmap());
                mDominantColorCache.put(packageName, dominantColor);
            } else {
                dominantColor = 0;
                mDominantColorCache.put(packageName, 0);
            }
        }

        return dominantColor;
    }

    /**
     * 开启监控
     */
    public final void startMonitoring() {
        // Monitoring runs only while at least one app is locked. The interval comes from remote
        // config, with 300 passed, and the class name tags the monitor so stopMonitoring stops the
        // same one.
        if (AppLockProvider.getLockedAppCount() > 0) {
            TopAppMonitor.TopAppMonitorHolder.getInstance().addListener(mTopAppListener);
            TopAppMonitor.TopAppMonitorHolder.getInstance().startMonitor(
                    RemoteConfig.getInt(300,
                            new String[]{"Application", "Modules", "AppLock", "MonitorFrequency"}), AppLockManager.class.getName());
        } else {
            stopMonitoring();
        }
    }

    /**
     * 关闭监控
     */
    public final void stopMonitoring() {
        // Stops the monitor tagged with this class's name, then removes the listener so no further
        // top-app changes reach it.
        TopAppMonitor.TopAppMonitorHolder.getInstance().stopMonitor(AppLockManager.class.getName());
        TopAppMonitor.TopAppMonitorHolder.getInstance().removeListener(mTopAppListener);
    }
}
