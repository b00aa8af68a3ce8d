/*
 * Lists running apps as HSAppRunningInfo entries, one per package, each with a main pid and the
 * pids found for that package. From Lollipop on, running services are grouped by package, and
 * before N, processes from ProcessLister are then merged in; older releases group running app
 * processes instead. Every candidate passes through AppStateChecker.isAppEligible, which also sets
 * its flags, and entries are built through classType's public String constructor.
 */
package com.tormerio.device.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.SparseIntArray;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.HSAppRunningInfo;
import com.tormerio.device.common.utils.processes.ProcessLister;
import com.tormerio.device.common.utils.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RunningAppsLoader {

    public static <T extends HSAppRunningInfo>
    List<T> loadRunningApps(Class<T> classType, AppFilter filter, boolean checkLaunchIntent, boolean checkSystemApps) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                loadFromServices(classType, filter, checkLaunchIntent, checkSystemApps) :
                loadFromProcesses(classType, filter, checkLaunchIntent, checkSystemApps);
    }

    /**
     * Entries come out in HashMap key order, so list order is unspecified before the merge step
     * reorders it.
     */
    private static <T extends HSAppRunningInfo>
    List<T> loadFromServices(Class<T> classType, AppFilter filter, boolean checkLaunchIntent, boolean checkSystemApps) {
        List<T> returnList = new ArrayList<>();
        ActivityManager am = (ActivityManager) AppFramework.getContext().getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {
            // 收集包名，列出此包名下的所有进程
            List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);

            // A null or empty service list yields an empty result; the pre-N process merge sits
            // inside this branch and is skipped too.
            if (runningServices != null && runningServices.size() != 0) {
                Map<String, List<ActivityManager.RunningServiceInfo>> serviceMap = new HashMap<>();

                // Groups services by their component's package, e.g. three services of com.example
                // become one list of three.
                for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
                    String packageName = serviceInfo.service.getPackageName();

                    if (serviceMap.get(packageName) == null) {
                        List<ActivityManager.RunningServiceInfo> tempList = new ArrayList<>();
                        tempList.add(serviceInfo);
                        serviceMap.put(packageName, tempList);
                    } else {
                        serviceMap.get(packageName).add(serviceInfo);
                    }
                }

                new StringBuilder().append("serviceMap.size:").append(serviceMap.size()).append(" classType:").append(classType);

                for (String packageName : serviceMap.keySet()) {
                    T appRunningItem = null;

                    try {
                        appRunningItem = classType.getConstructor(String.class).newInstance(packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (appRunningItem != null && AppStateChecker.isAppEligible(appRunningItem, filter, checkLaunchIntent, checkSystemApps) && !AppStateChecker.containsApp(appRunningItem, returnList)) {
                        List<ActivityManager.RunningServiceInfo> tempList = serviceMap.get(packageName);
                        SparseIntArray tempArray = new SparseIntArray();

                        for (ActivityManager.RunningServiceInfo serviceInfo : tempList) {
                            // A service running in a process named exactly after the package sets
                            // the main pid; if several do, the last wins.
                            if (serviceInfo.process.equalsIgnoreCase(packageName)) {
                                appRunningItem.setPid(serviceInfo.pid);
                            }

                            // Keys and values are the same pid, so services with pids 120, 120 and
                            // 340 leave just 120 and 340.
                            tempArray.put(serviceInfo.pid, serviceInfo.pid);
                        }

                        appRunningItem.setPids(FileUtils.toKeyArray(tempArray));
                        returnList.add(appRunningItem);
                    }
                }

                new StringBuilder().append("returnList.size:").append(returnList.size());

                // Runs only from Lollipop through Marshmallow, where processes are also read
                // through ProcessLister and merged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    List<AndroidAppProcess> processList = ProcessLister.getRunningAppProcesses(AppFramework
                            .getContext());

                    for (AndroidAppProcess process : processList) {
                        T appRunningItem = null;

                        try {
                            // Each process first gets a fresh entry; a constructor failure skips
                            // that process.
                            appRunningItem = classType.getConstructor(String.class).newInstance(process.getPackageName());
                        } catch (Exception e) {
                            new StringBuilder().append("err:").append(e.getMessage());
                            continue;
                        }

                        // An entry already listed for the same package, ignoring case, replaces
                        // the fresh one, so its pids are extended rather than duplicated.
                        for (HSAppRunningInfo appRunningInfo : returnList) {
                            if (appRunningInfo.packageName.equalsIgnoreCase(appRunningItem.packageName)) {
                                appRunningItem = (T) appRunningInfo;
                                break;
                            }
                        }

                        // Eligibility runs again, also on a reused entry, so that entry's flags
                        // are updated as well.
                        if (AppStateChecker.isAppEligible(appRunningItem, filter, checkLaunchIntent, checkSystemApps)) {
                            // Merge this process's pid into the app entry
                            if (process.name.equalsIgnoreCase(appRunningItem.packageName)) {
                                // A process named exactly after the package supplies the main pid,
                                // replacing one set from services.
                                appRunningItem.setPid(process.pid);
                            }
                            // Existing pids go back into a map so the new pid joins them once,
                            // even if already listed.
                            SparseIntArray pids = FileUtils.toSparseIntArray(appRunningItem.getPids());
                            pids.put(process.pid, process.pid);
                            appRunningItem.setPids(FileUtils.toKeyArray(pids));
                            // remove then add puts the entry at the end of the list; packages seen
                            // only as processes are appended this way as new entries.
                            returnList.remove(appRunningItem);
                            returnList.add(appRunningItem);
                        }
                    }
                }
            }
        }

        return returnList;
    }

    /**
     * Groups running app processes by package and builds one entry per eligible package; a null or
     * empty process list gives an empty result.
     */
    private static <T extends HSAppRunningInfo>
    List<T> loadFromProcesses(Class<T> classType, AppFilter filter, boolean checkLaunchIntent, boolean checkSystemApps) {

        List<T> returnList = new ArrayList<>();
        ActivityManager am = (ActivityManager) AppFramework.getContext().getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

            if (appProcesses != null && appProcesses.size() != 0) {
                Map<String, List<ActivityManager.RunningAppProcessInfo>> processMap = new HashMap<>();

                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
                    // The package is the process name up to the first colon, so com.example:remote
                    // and com.example share the entry com.example.
                    String packageName = runningAppProcessInfo.processName.split(":")[0];
                    if (processMap.get(packageName) == null) {
                        List<ActivityManager.RunningAppProcessInfo> tempList = new ArrayList<>();
                        tempList.add(runningAppProcessInfo);
                        processMap.put(packageName, tempList);
                    } else {
                        processMap.get(packageName).add(runningAppProcessInfo);
                    }
                }

                for (String packageName : processMap.keySet()) {
                    T appRunningItem;

                    try {
                        appRunningItem = classType.getConstructor(String.class).newInstance(packageName);
                    } catch (Exception e) {
                        // A package whose entry cannot be constructed is skipped.
                        continue;
                    }

                    if (AppStateChecker.isAppEligible(appRunningItem, filter, checkLaunchIntent, checkSystemApps)) {
                        List<ActivityManager.RunningAppProcessInfo> tempList = processMap.get(packageName);
                        SparseIntArray tempArray = new SparseIntArray();

                        for (ActivityManager.RunningAppProcessInfo info : tempList) {
                            // Only the process named exactly after the package sets the main pid,
                            // while all add to the set: com.example (pid 500) and
                            // com.example:remote (pid 512) give pid 500 and pids 500, 512.
                            if (info.processName.equalsIgnoreCase(packageName)) {
                                appRunningItem.setPid(info.pid);
                            }

                            tempArray.put(info.pid, info.pid);
                        }

                        appRunningItem.setPids(FileUtils.toKeyArray(tempArray));
                        returnList.add(appRunningItem);
                    }
                }
            }
        }

        return returnList;
    }
}
