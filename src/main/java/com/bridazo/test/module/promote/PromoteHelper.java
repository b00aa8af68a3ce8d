/*
 * Static helpers for the promote flow shown after a feature finishes. shouldShowPromote decides
 * from each feature's current state whether promoting it makes sense, and preLoadPromoteAds sizes
 * an ad preload through PromoteAdManager according to its ad style. tryToStartPromoteAdActivity2
 * opens either the charging-screen promote or the ad promote, throttling the charging promote with
 * a count and timestamp kept in the "optimizer_promote" storage. After the third charging promote
 * a flag is stored that lets increaseLaunchedCount start counting, and getLaunchedCount reads that
 * count back.
 */
package com.bridazo.test.module.promote;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.bridazo.test.singleton.Singleton;
import com.bridazo.test.common.DateUtils;
import com.bridazo.test.common.SystemInfo;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.module.cpucooler.CpuContentProvider;
import com.bridazo.test.module.junkclean.data.JunkDataManager;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;
import com.bridazo.test.module.promote.promotead.PromoteAdActivity;
import com.bridazo.test.module.promote.promotelist.PromoteListManager;
import com.bridazo.test.module.promote.promotescreen.done.PromoteChargingActivity;
import com.bridazo.test.module.security.SecurityProvider;
import com.bridazo.test.module.setting.SettingProvider;

public final class PromoteHelper {
    /**
     * Maps feature ids 0 to 6 to display names, keyed by int.
     */
    public static final SparseArray<String> featureNames = new SparseArray<>();

    static {
        featureNames.put(0, "Memory Boost");
        featureNames.put(1, "Junk Clean");
        featureNames.put(2, "Antivirus");
        featureNames.put(3, "Cpu Cooler");
        featureNames.put(4, "Battery Saver");
        featureNames.put(5, "Scan Files");
        featureNames.put(6, "Power Boost");
    }

    public static boolean shouldShowPromote(int type) {
        // Read on every call although only type 4 uses it.
        int homePageType = RemoteConfig.getInt(0, new String[]{"Application", "Modules", "BoostType", "HomePage"});
        // Each listed type returns true while its feature is not yet enabled or done in the
        // current session; any other type returns true.
        switch (type) {
            case 1:
                return !SettingProvider.isChargingScreenOpened2(AppFramework.getInstance());
            case 2:
                return !AppLockProvider.isPasswordAlreadySet();
            case 4:
                // Type 4 needs HomePage config 1 and no recent boost.
                return homePageType == 1 && !MemoryBoostProvider.hasBoostedRecently();
            case 6:
                return !BatterySaverContentProvider.isCleanValidInCurrentSession();
            case 7:
                return !JunkDataManager.isCleanValidInCurrentSession();
            case 8:
                return !CpuContentProvider.getCleanResultValidInSession();
            case 13:
                return !SecurityProvider.hasScannedAppInSession(AppFramework.getInstance());
            case 15:
                return !SecurityProvider.hasScannedApkInSession(AppFramework.getInstance());
            default:
                return true;
        }
    }

    /**
     * Returns 0 until increaseLaunchedCount has run with the init flag set.
     */
    public static int getLaunchedCount() {
        return LocalStorage.getInstance(AppFramework.getInstance(), "optimizer_promote").getInt("PREF_KEY_LAUNCHED_COUNT", 0);
    }

    public static void preLoadPromoteAds(int featureId) {
        // Style 0 preloads one ad per card of type 0 in the feature's promote list, other styles
        // preload one; e.g. card types 0, 2, 0 request 2, which preLoadAd2 still trims to the room
        // under its cap.
        switch (PromoteAdManager.getInstance().adStyleType) {
            case 0: {
                PromoteAdManager adManager = PromoteAdManager.getInstance();
                PromoteListManager.getInstance();
                // one ad per ad card (card type 0) in the promote list
                int adCardCount = 0;
                for (Integer cardType : PromoteListManager.getCardTypes(featureId)) {
                    adCardCount = cardType.intValue() == 0 ? adCardCount + 1 : adCardCount;
                }
                adManager.preLoadAd2(adCardCount);
                break;
            }
            default:
                PromoteAdManager.getInstance().preLoadAd2(1);
                return;
        }

    }

    /**
     * Returns true only when an activity was started; ad styles outside 1 to 3 return false
     * without preloading anything.
     */
    public static boolean tryToStartPromoteAdActivity2(Activity activity, int entranceType, String toolbarTitle, String labelTitle, String labelSubtitle) {
        boolean result;
        new StringBuilder("tryToStartPromoteAdActivity(), entranceType = ").append(entranceType).append(", toolbar title = ").append(toolbarTitle);
        switch (PromoteAdManager.getInstance().adStyleType) {
            case 1:
            case 2:
            case 3:
                LocalStorage localStorage = LocalStorage.getInstance(AppFramework.getInstance(), "optimizer_promote");
                int count = localStorage.getInt("PREF_KEY_DONE_PROMOTED_CHARGING_COUNT", 0);
                long promoteTime = localStorage.getLong("PREF_KEY_DONE_LAST_PROMOTED_CHARGING_TIME", 0L);
                // The charging promote is skipped, falling back to the ad promote, when the
                // charging screen is already on, 3 promotes have been shown, the last one was
                // under a day ago, or the user once closed the charging screen.
                if (SettingProvider.isChargingScreenOpened2(AppFramework.getInstance()) || count >= 3 || DateUtils.daysSince(promoteTime) <= 0 || SettingProvider.isChargingScreenUserClosedBefore2(AppFramework.getInstance())) {
                    Singleton.Holder.getInstance();
                    // With no pooled ad, a single-ad preload is started for a later call and
                    // nothing is shown now.
                    if (!PromoteAdManager.getInstance().hasPreLoadedAd()) {
                        PromoteAdManager.getInstance().preLoadAd2(1);
                        result = false;
                        break;
                    } else if (!SystemInfo.isNetworkConnected()) {
                        result = false;
                        break;
                    } else {
                        Intent intent3 = new Intent(activity, PromoteAdActivity.class);
                        intent3.putExtra("EXTRA_KEY_ENTRANCE_TYPE", entranceType);
                        intent3.putExtra("EXTRA_KEY_TOOLBAR_TITLE", toolbarTitle);
                        intent3.putExtra("EXTRA_KEY_LABEL_TITLE", labelTitle);
                        intent3.putExtra("EXTRA_KEY_LABEL_SUBTITLE", labelSubtitle);
                        activity.startActivity(intent3);
                        // Zero resources turn off the activity transition animation.
                        activity.overridePendingTransition(0, 0);
                        result = true;
                        break;
                    }
                } else {
                    // Recorded before launching so the throttle applies on the next call; e.g. a
                    // stored count of 2 becomes 3, the flag is set, and later calls go to the ad
                    // branch.
                    localStorage.putInt("PREF_KEY_DONE_PROMOTED_CHARGING_COUNT", count + 1);
                    localStorage.putLong("PREF_KEY_DONE_LAST_PROMOTED_CHARGING_TIME", System.currentTimeMillis());
                    if (count + 1 >= 3) {
                        localStorage.putBoolean("PREF_KEY_LAUNCH_COUNTER_INIT_FLAG", true);
                    }

                    Intent intent2 = new Intent(activity, PromoteChargingActivity.class);
                    intent2.putExtra("EXTRA_KEY_TOOLBAR_TITLE", toolbarTitle);
                    intent2.putExtra("EXTRA_KEY_LABEL_TITLE", labelTitle);
                    intent2.putExtra("EXTRA_KEY_LABEL_SUBTITLE", labelSubtitle);
                    activity.startActivity(intent2);
                    activity.overridePendingTransition(0, 0);
                    result = true;
                    break;
                }
            // Every path through styles 1 to 3 breaks, so only other styles reach this default.
            default:
                result = false;
        }


        return result;


    }

    /**
     * Does nothing until the third charging promote has set the init flag.
     */
    public static void increaseLaunchedCount() {
        LocalStorage localStorage = LocalStorage.getInstance(AppFramework.getInstance(), "optimizer_promote");
        if (localStorage.getBoolean("PREF_KEY_LAUNCH_COUNTER_INIT_FLAG", false)) {
            localStorage.putInt("PREF_KEY_LAUNCHED_COUNT", localStorage.getInt("PREF_KEY_LAUNCHED_COUNT", 0) + 1);
        }
    }
}
