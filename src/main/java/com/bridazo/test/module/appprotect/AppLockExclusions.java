package com.bridazo.test.module.appprotect;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.bridazo.test.common.SystemInfo;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the app lock leaves alone and what it suggests: the packages never offered for locking,
 * the installed apps the settings suggest locking, and small helpers of the lock screens.
 */
public final class AppLockExclusions {

    private AppLockExclusions() {
    }

    /**
     * Packages the lists of apps to lock leave out, in lower case: this app itself, the home
     * screens (locking them would lock the phone), the keyboards (a lock would hide the one that
     * types the password) and the system UI.
     */
    public static Set<String> getExcludedPackages() {
        Set<String> packages = new HashSet<>();
        packages.add(AppFramework.getContext().getPackageName().toLowerCase());
        packages.add("com.android.systemui");
        for (String packageName : SystemInfo.getLauncherPackages()) {
            packages.add(packageName.toLowerCase());
        }
        for (String packageName : SystemInfo.getInputMethodPackages()) {
            packages.add(packageName.toLowerCase());
        }
        return packages;
    }

    /**
     * The installed apps the settings suggest locking ("SuggestLockList", groups of lower-case
     * package names), in the order listed there.
     */
    public static List<ApplicationInfo> getRecommendedApps() {
        Map<String, Integer> order = new HashMap<>();
        List<?> groups = RemoteConfig.getList("Application", "Modules", "AppLock", "SuggestLockList");
        if (groups != null) {
            for (Object group : groups) {
                if (group instanceof List) {
                    for (Object packageName : (List<?>) group) {
                        if (!order.containsKey(String.valueOf(packageName))) {
                            order.put(String.valueOf(packageName), order.size());
                        }
                    }
                }
            }
        }
        List<ApplicationInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : InstalledAppCache.getInstance().getAppList()) {
            if (order.containsKey(info.packageName.toLowerCase())) {
                apps.add(info);
            }
        }
        final Map<String, Integer> rank = order;
        Collections.sort(apps, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo left, ApplicationInfo right) {
                return rank.get(left.packageName.toLowerCase()) - rank.get(right.packageName.toLowerCase());
            }
        });
        return apps;
    }

    /** The first Google account on the phone, or null: type 1 of "forgot password" confirms it. */
    public static Account getGoogleAccount() {
        Account[] accounts = AccountManager.get(AppFramework.getContext()).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** Whether the phone shows an on-screen navigation bar (no hardware back and home keys). */
    public static boolean hasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * AppFramework.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * The colour most of the icon's opaque pixels have (colours counted in coarse steps, nearly
     * white and nearly black pixels left out), darkened a little so white text on it stays
     * readable; Color.TRANSPARENT when there is no such pixel.
     */
    public static int getDominantColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return Color.TRANSPARENT;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.min(bitmap.getWidth(), 32), Math.min(bitmap.getHeight(), 32), false);
        Map<Integer, int[]> buckets = new HashMap<>();
        int bestKey = 0;
        int bestCount = 0;
        for (int x = 0; x < small.getWidth(); x++) {
            for (int y = 0; y < small.getHeight(); y++) {
                int pixel = small.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                float[] hsv = new float[3];
                Color.colorToHSV(pixel, hsv);
                if (hsv[2] < 0.15f || (hsv[1] < 0.1f && hsv[2] > 0.9f)) {
                    continue;
                }
                int key = (Color.red(pixel) >> 5) << 6 | (Color.green(pixel) >> 5) << 3 | (Color.blue(pixel) >> 5);
                int[] sum = buckets.get(key);
                if (sum == null) {
                    sum = new int[4];
                    buckets.put(key, sum);
                }
                sum[0] += Color.red(pixel);
                sum[1] += Color.green(pixel);
                sum[2] += Color.blue(pixel);
                sum[3]++;
                if (sum[3] > bestCount) {
                    bestCount = sum[3];
                    bestKey = key;
                }
            }
        }
        if (bestCount == 0) {
            return Color.TRANSPARENT;
        }
        int[] sum = buckets.get(bestKey);
        float[] hsv = new float[3];
        Color.colorToHSV(Color.rgb(sum[0] / sum[3], sum[1] / sum[3], sum[2] / sum[3]), hsv);
        hsv[2] = Math.min(hsv[2], 0.7f);
        return Color.HSVToColor(hsv);
    }
}
