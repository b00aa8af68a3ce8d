package com.tormerio.device.common.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.HSAppInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppListLoader {

    /**
     * Builds one entry per installed package through classType's public String constructor and
     * keeps only the entries AppStateChecker accepts. tag receives the package's public source
     * path. The list is copy-on-write, as InstalledAppMonitor, which keeps it, removes from it
     * while iterating.
     */
    public static <T extends HSAppInfo> List<T> loadApps(Class<T> classType, AppFilter filter, boolean checkLaunchIntent, boolean checkSystemApps) {
        List<T> returnList = new CopyOnWriteArrayList<>();
        PackageManager pm = AppFramework.getContext().getPackageManager();

        if (pm != null) {
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo appInfo : packages) {
                // A package that fails to construct or to check is skipped, and the remaining
                // packages still load.
                try {
                    T appListItem = classType.getConstructor(String.class).newInstance(appInfo.packageName);

                    if (AppStateChecker.isAppEligible(appListItem, filter, checkLaunchIntent, checkSystemApps)) {
                        appListItem.tag = appInfo.publicSourceDir;
                        returnList.add(appListItem);
                    }
                } catch (Exception e) {
                    new StringBuilder().append("err:").append(e);
                }
            }
        }

        return returnList;
    }
}
