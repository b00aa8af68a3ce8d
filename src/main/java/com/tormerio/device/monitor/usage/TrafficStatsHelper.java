/*
 * Gathers per-app resource figures and network state for HSAppUsageInfo records. Traffic bytes for
 * a package come from the first usable of three sources: the uid cache filled from
 * /proc/net/xt_qtaguid/stats, the per-uid files under /proc/uid_stat, and TrafficStats. The fill
 * methods compare fresh absolute values with values stored in UsageDatabase to get deltas, summing
 * CPU ticks from /proc/<pid>/stat and asking ActivityManager for memory. All state is static: the
 * uid cache and a flag, computed on first use, saying whether system traffic can be read.
 */
package com.tormerio.device.monitor.usage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.monitor.usage.data.UsageDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

public final class TrafficStatsHelper {

    /**
     * Null until the first isSystemTrafficSupported call or an explicit refresh, then the result
     * of probing the package "android".
     */
    static Boolean systemTrafficAvailable = null;
    /**
     * Received plus sent bytes per uid. An empty array means not loaded, which makes
     * getCachedTrafficBytes return -1 so the other sources are tried.
     */
    public static SparseArray<Long> uidTrafficBytes = new SparseArray<>();

    /**
     * Reads the traffic bytes of a package from the uid cache, then /proc/uid_stat, then TrafficStats,
     * stopping at the first source that does not report a negative value. Returns -1 unless that value
     * is positive.
     */
    public static long getPackageTrafficBytes(String packageName) {
        long result = -1;

        if (!TextUtils.isEmpty(packageName)) {
            // check uid cache first
            long bytesFromCache = getCachedTrafficBytes(packageName);
            // Example: an empty cache gives -1, uid_stat has no entry and gives -1, and
            // TrafficStats reports 5000, so 5000 is returned. A loaded cache that lacks this uid
            // gives 0, which ends the chain with -1.
            if (bytesFromCache < 0) {
                // check uid_stat
                long bytesFromUidStat = getUidStatTrafficBytes(packageName);
                if (bytesFromUidStat < 0) {
                    // fallback on TrafficStats
                    long bytesFromTrafficStats = getUidTrafficBytes(packageName);
                    if (bytesFromTrafficStats > 0) {
                        result = bytesFromTrafficStats;
                    }
                } else if (bytesFromUidStat > 0) {
                    result = bytesFromUidStat;
                }

            } else if (bytesFromCache > 0) {
                result = bytesFromCache;
            }
        }

        return result;
    }

    /**
     * Use the process ids in uasi to populate it with memory info
     */
    public static HSAppUsageInfo fillMemoryUsage(HSAppUsageInfo uasi) {
        if (uasi != null && uasi.getPids() != null && uasi.getPids().length > 0) {
            try {
                ActivityManager am = (ActivityManager) AppFramework.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                // Only the first returned entry is read, so with several pids the figure covers
                // the first pid alone; getTotalPss is in kilobytes, and multiplying by 1024 gives
                // bytes, which are stored in totalTime.
                final Debug.MemoryInfo[] processMemoryInfo = am.getProcessMemoryInfo(uasi.getPids());
                uasi.totalTime = processMemoryInfo[0].getTotalPss() * 1024;
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuilder("err:").append(e.getMessage());
            }
        }
        return uasi;
    }

    public static boolean isScreenOn2() {
        // From API 20 the screen counts as on if any display reports STATE_ON; older levels fall
        // back to PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) AppFramework.getContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_ON) {
                    return true;
                }
            }
            return false;
        } else {
            PowerManager pm = (PowerManager) AppFramework.getContext().getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            return pm.isScreenOn();
        }
    }

    private static long getUidTrafficBytes(String packageName) {
        long bytes = -1L;
        try {
            ApplicationInfo app = AppFramework.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            long txBytes = TrafficStats.getUidTxBytes(app.uid);
            // TrafficStats reports UNSUPPORTED, which is -1, for a direction it cannot count,
            // making the sum negative so the caller treats it as no data; an unknown package
            // leaves -1.
            bytes = TrafficStats.getUidRxBytes(app.uid) + txBytes;
            if (bytes >= 0) {
                new StringBuilder("getBytesFromTrafficStats:").append(packageName).append(":").append(app.uid).append("  trafficAbsDataSinceBoot:").append(bytes);
            }
        } catch (Exception ignore) {
        }
        return bytes;
    }

    public static HSAppUsageInfo fillCpuTime(HSAppUsageInfo uasi) {
        if (uasi != null && uasi.getPids() != null && uasi.getPids().length > 0) {
            long cpuSpan = 0;
            // A pid whose stat file cannot be read or parsed adds nothing to the sum.
            for (int pid : uasi.getPids()) {
                RandomAccessFile reader = null;
                try {
                    reader = new RandomAccessFile("/proc/" + pid + "/stat", "r");
                    String line = reader.readLine();
                    String[] temps = line.split(" ");
                    // These are the 14th to 17th stat fields: utime, stime, cutime and cstime, in
                    // clock ticks.
                    long t1 = Long.parseLong(temps[13]);
                    long t2 = Long.parseLong(temps[14]);
                    long t3 = Long.parseLong(temps[15]);
                    long t4 = Long.parseLong(temps[16]);
                    cpuSpan += (t1 + t2 + t3 + t4);
                } catch (Exception ignore) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            new StringBuilder("ignore err:").append(e.getMessage());
                        }
                    }
                }
            }

            long lastCpuTime = UsageDatabase.getInstance().getPackageColumn(uasi.packageName, "abs_cpu_time");
            // Delta against the stored abs_cpu_time, clamped at 0: stored 1200 and now 1500 gives
            // 300, while a restarted process now at 100 gives -1100, clamped to 0. The absolute
            // sum goes into lastUsedTime.
            long cpuBytesLaunchCount = cpuSpan - lastCpuTime;
            if (cpuBytesLaunchCount < 0) {
                cpuBytesLaunchCount = 0;
            }
            uasi.lastUsedTime = cpuSpan;
            uasi.launchCount = cpuBytesLaunchCount;
        }
        return uasi;
    }

    public static boolean isPreNougat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    private static long getCachedTrafficBytes(String packageName) {
        // An empty cache returns -1 so the caller moves on to the next source; a loaded cache
        // returns the uid's total, or 0 when the uid is absent or the package lookup fails.
        if (uidTrafficBytes.size() == 0) {
            return -1;
        }
        long bytes = 0;
        try {
            ApplicationInfo app = AppFramework.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            bytes = uidTrafficBytes.get(app.uid, 0L);
        } catch (Exception ignore) {
        }
        return bytes;
    }

    private static long getUidStatTrafficBytes(String packageName) {
        long bytes = -1;
        BufferedReader reader1 = null;
        BufferedReader reader2 = null;
        ApplicationInfo app;
        try {
            app = AppFramework.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            File uidfile = new File("/proc/uid_stat/");
            // File.list returns null when /proc/uid_stat does not exist; Arrays.asList then
            // throws, and the catch leaves -1.
            List<String> uids = Arrays.asList(uidfile.list());
            // A uid with no directory there returns -1, so the caller falls back to TrafficStats.
            if (!uids.contains(String.valueOf(app.uid))) {
                return bytes;
            }
            File uidActualFileReceived = new File(uidfile, String.valueOf(app.uid) + "/tcp_rcv");
            File uidActualFileSent = new File(uidfile, String.valueOf(app.uid) + "/tcp_snd");
            reader1 = new BufferedReader(new FileReader(uidActualFileReceived));
            reader2 = new BufferedReader(new FileReader(uidActualFileSent));
            String residual;
            // tcp_rcv sets the value and tcp_snd is added to it; a parse failure goes to the catch
            // and keeps whatever had been read so far.
            if ((residual = reader1.readLine()) != null) {
                bytes = Long.valueOf(residual);
            }
            if ((residual = reader2.readLine()) != null) {
                bytes += Long.valueOf(residual);
            }
            if (bytes >= 0) {
                new StringBuilder("getBytesFromUidStat:").append(packageName).append(":").append(app.uid).append("  trafficAbsDataSinceBoot:").append(bytes);
            }
        } catch (Exception ignore) {
        } finally {
            try {
                if (reader2 != null) {
                    reader2.close();
                }
                if (reader1 != null) {
                    reader1.close();
                }
            } catch (Exception ignore) {
            }
        }
        return bytes;
    }

    private static int getActiveNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) AppFramework.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // -1 stands for no active network or one that is not connected, and it matches none of the
        // ConnectivityManager types checked below.
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getType();
        } else {
            return -1;
        }
    }

    private static boolean isWifiNetworkConnected() {
        int activeNetworkType = getActiveNetworkType();
        return activeNetworkType == ConnectivityManager.TYPE_WIFI;
    }

    private static boolean isMobileNetworkConnected() {
        int activeNetworkType = getActiveNetworkType();
        // Every mobile variant, including MMS, DUN, HIPRI and SUPL, counts as mobile.
        return activeNetworkType == ConnectivityManager.TYPE_MOBILE
                || activeNetworkType == ConnectivityManager.TYPE_MOBILE_MMS
                || activeNetworkType == ConnectivityManager.TYPE_MOBILE_DUN
                || activeNetworkType == ConnectivityManager.TYPE_MOBILE_HIPRI
                || activeNetworkType == ConnectivityManager.TYPE_MOBILE_SUPL;
    }

    public static HSAppUsageInfo fillTrafficData(HSAppUsageInfo uasi) {
        long wakeTime = 0;
        long backGroundTime = 0;
        long trafficAbsDataSinceBoot = getPackageTrafficBytes(uasi.packageName);
        // Nothing is written when no source reports a positive total, so the values already in
        // uasi stay; wakeTime receives the absolute total.
        if (trafficAbsDataSinceBoot > 0) {
            wakeTime = trafficAbsDataSinceBoot;
            long lastTrafficAbsData = UsageDatabase.getInstance().getPackageColumn(uasi.packageName, "abs_traffic_data");
            if (lastTrafficAbsData > 0) {
                // Stored 10000 and now 12500 gives 2500. If the counter is now below the stored
                // value, for example 3000, all 3000 bytes count as new traffic. With no positive
                // stored value, backgroundTime stays 0.
                backGroundTime = trafficAbsDataSinceBoot >= lastTrafficAbsData ?
                        trafficAbsDataSinceBoot - lastTrafficAbsData :
                        trafficAbsDataSinceBoot;
            }
            uasi.wakeTime = wakeTime;
            uasi.backgroundTime = backGroundTime;
        }
        return uasi;
    }

    /**
     * True only when the active network is a mobile type and not Wi-Fi.
     */
    public static boolean isMobileDataActive() {
        return !isWifiNetworkConnected() && isMobileNetworkConnected();
    }

    public static boolean shouldSkipTraffic() {
        return false;
    }

    public static void refreshSystemTrafficSupport() {
        // The probe runs through the same source chain, so its answer depends on whether the uid
        // cache is loaded at that moment.
        systemTrafficAvailable = getPackageTrafficBytes("android") > 0;
    }

    public static boolean isSystemTrafficSupported() {
        // Computed once on first use and reused until refreshSystemTrafficSupport runs again.
        if (systemTrafficAvailable == null) {
            refreshSystemTrafficSupport();
        }

        return systemTrafficAvailable;
    }

    public static void loadUidTrafficStats() {
        // Cleared first, so a failed read leaves an empty cache and getPackageTrafficBytes falls
        // back to the other sources.
        uidTrafficBytes.clear();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile("/proc/net/xt_qtaguid/stats", "r");
            String line;
            while ((line = raf.readLine()) != null) {
                try {
                    // column 3 is the uid, columns 5 and 7 are received and sent bytes
                    String[] columns = line.split(" ");
                    // column 2 is the tag; only untagged lines are counted, as they hold the totals
                    if (!"0x0".equals(columns[2])) {
                        continue;
                    }
                    int uid = Integer.parseInt(columns[3]);
                    long rxBytes = Long.parseLong(columns[5]);
                    long txBytes = Long.parseLong(columns[7]);
                    // Rows for the same uid are summed: untagged rows with 100+50 and 20+5 bytes
                    // give 175 for that uid.
                    uidTrafficBytes.put(uid, rxBytes + txBytes + uidTrafficBytes.get(uid, 0L));
                } catch (Exception ignored) {
                }
            }
            // This app's own uid is removed, so cache lookups for it give 0.
            uidTrafficBytes.remove(AppFramework.getContext().getApplicationInfo().uid);
        } catch (Exception ignored) {
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

}
