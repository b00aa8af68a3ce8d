/*
 * Decides whether an installed package belongs in an app list and records flags on the HSAppInfo
 * it checks, using PackageManager queries on the AppFramework context. isAppEligible rejects by
 * name, launch intent, filter lists and system status, then sets the visible, locked and pinned
 * flags from isSystemApp, hasInputMethodService and hasHomeActivity. Most helpers answer false
 * when a package query fails.
 */
package com.tormerio.device.common.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.HSAppInfo;

import java.lang.reflect.Method;
import java.util.List;

public final class AppStateChecker {

    /**
     * Checks run in order and the first failure returns false; visible is set before the filter
     * checks, while locked and pinned are set only on acceptance.
     */
    public static <T extends HSAppInfo>
    boolean isAppEligible(T hsAppInfo, AppFilter filter, boolean checkLaunchIntent, boolean checkSystemApps) {
        // The com.android prefix already covers lowercase com.android.systemui, so the
        // case-insensitive test adds only other casings. The host-package prefix also rejects e.g.
        // com.example.helper when the host is com.example.
        if (TextUtils.isEmpty(hsAppInfo.packageName)
                || hsAppInfo.packageName.startsWith("android")
                || hsAppInfo.packageName.startsWith("com.android")
                || "com.android.systemui".equalsIgnoreCase(hsAppInfo.packageName)
                || hsAppInfo.packageName.startsWith(AppFramework.getContext().getPackageName())) {
            return false;
        }

        if (checkLaunchIntent && !hasLaunchIntent(hsAppInfo.packageName)) {
            return false;
        }

        // The visible flag stores the system-app result, and the filter checks below read it back.
        hsAppInfo.setVisible(isSystemApp(hsAppInfo.packageName));

        if (filter != null) {
            // The blacklist rejects even when checkSystemApps is false; after it, with
            // checkSystemApps, a system app passes only if whitelisted. Both lists must be
            // non-null.
            if (AppStateChecker.containsApp(hsAppInfo.packageName, filter.blacklist)) {
                return false;
            } else if (checkSystemApps && (hsAppInfo.isVisible()
                    && !AppStateChecker.containsApp(hsAppInfo.packageName, filter.whitelist))) {
                return false;
            }
        } else if (checkSystemApps && hsAppInfo.isVisible()) {
            // Without a filter, checkSystemApps rejects every system app, as there is no whitelist
            // to exempt it.
            return false;
        }

        // Locked marks packages that declare an input method service, pinned those with a
        // home-screen activity.
        hsAppInfo.setLocked(AppStateChecker.hasInputMethodService(hsAppInfo.packageName));
        hsAppInfo.setPinned(AppStateChecker.hasHomeActivity(hsAppInfo.packageName));

        return true;
    }

    /**
     * Matches with equals on each element, so item1 must be non-null; an empty list gives false.
     */
    public static <T> boolean containsApp(T item1, List<T> itemList) {
        for (T item2 : itemList) {
            if (item1.equals(item2)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An unknown package name throws NameNotFoundException, reported as false.
     */
    public static boolean isInstalled(String packageName) {
        PackageManager pm = AppFramework.getContext().getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);

            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSystemApp(String packageName) {
        boolean result;

        try {
            // On devices whose Build.DEVICE contains one vendor name in either of two casings, the
            // install path decides; elsewhere FLAG_SYSTEM does. Any exception counts as not a
            // system app.
            if (!Build.DEVICE.contains("huawei") && !Build.DEVICE.contains("HUAWEI")) {
                result = AppStateChecker.hasSystemFlag(packageName);
            } else {
                result = AppStateChecker.isThirdPartyPath(packageName);
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launchable activity; any
     * exception also gives false.
     */
    public static boolean hasLaunchIntent(String packageName) {
        try {
            PackageManager pm = AppFramework.getContext().getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

            return launchIntent != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasHomeActivity(String pkgName) {
        // Looks for an ACTION_MAIN, CATEGORY_HOME activity inside this package only, i.e. whether
        // it can serve as a home screen; a failed query counts as none.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setPackage(pkgName);

        List<ResolveInfo> resolveList;
        try {
            PackageManager pm = AppFramework.getContext().getPackageManager();
            resolveList = pm.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
            resolveList = null;
        }

        return (resolveList != null && resolveList.size() > 0);
    }

    private static boolean hasSystemFlag(String pkgName) {
        try {
            PackageManager pm = AppFramework.getContext().getPackageManager();
            ApplicationInfo mAppInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);

            // Tests the FLAG_SYSTEM bit of the application flags; an unknown package gives false.
            return (mAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true when the resource path starts with /system or lies outside /data, e.g.
     * /vendor/app/X.apk gives true and /data/app/X.apk false. A lookup or reflection failure also
     * gives true.
     */
    private static boolean isThirdPartyPath(String pkgName) {
        ApplicationInfo mAppInfo = null;

        try {
            PackageManager pm = AppFramework.getContext().getPackageManager();
            mAppInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (mAppInfo != null) {
            try {
                for (Method method : mAppInfo.getClass().getMethods()) {
                    method.setAccessible(true);

                    if (method.getReturnType() == String.class) {
                        try {
                            String val = (String) method.invoke(mAppInfo);
                            new StringBuilder().append(method.getName()).append(":").append(val);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new StringBuilder().append("e:").append(e.getMessage());
                        }
                    }
                }

                // getResourcePath is looked up by reflection on ApplicationInfo; if it is absent,
                // control falls through to true.
                Method method = mAppInfo.getClass().getMethod("getResourcePath");
                try {
                    method.setAccessible(true);
                    String val = (String) method.invoke(mAppInfo);

                    return val.startsWith("/system") || !val.startsWith("/data");
                } catch (Exception e) {
                    e.printStackTrace();
                    new StringBuilder().append("err:").append(e.getMessage()).append(" cause:").append(e.getCause());
                }
            } catch (NoSuchMethodException e) {
                new StringBuilder().append("e:").append(e.getMessage()).append(" ").append(e.getCause());
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Scans declared services for one guarded by BIND_INPUT_METHOD, the permission input method
     * services require; no services or any exception give false.
     */
    private static boolean hasInputMethodService(String packageName) {
        try {
            PackageManager pm = AppFramework.getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SERVICES);
            if (packageInfo != null) {
                ServiceInfo[] services = packageInfo.services;
                if (services != null) {
                    for (int i = 0; i < services.length; i++) {
                        ServiceInfo serviceInfo = services[i];
                        if (serviceInfo.permission != null && serviceInfo.permission.equals("android.permission.BIND_INPUT_METHOD")) {
                            return true;
                        }
                    }

                    return false;
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }
}
