package com.tormerio.device.common.utils.processes;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.util.SparseArray;

import com.tormerio.device.common.utils.processes.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists the running app processes. It reads /proc, where every process has a folder named by its
 * pid: a process counts when its uid is an app uid and its command line is a package name,
 * optionally with a ":process" suffix. From Android N on, /proc shows only the caller's own
 * processes, so the processes ActivityManager reports are added where /proc did not show them.
 */
public final class ProcessLister {

    private static final Pattern PROCESS_NAME = Pattern.compile("[A-Za-z][\\w]*(\\.[\\w]+)+(:[\\w.]+)?");

    private ProcessLister() {
    }

    public static List<AndroidAppProcess> getRunningAppProcesses(Context context) {
        SparseArray<AndroidAppProcess> processes = new SparseArray<>();

        File[] files = new File("/proc").listFiles();
        if (files != null) {
            for (File file : files) {
                int pid;
                try {
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    continue;
                }
                String name = readFirstLine(new File(file, "cmdline"));
                if (name == null) {
                    continue;
                }
                // The command line's arguments are separated by NUL characters
                int end = name.indexOf('\0');
                name = (end >= 0 ? name.substring(0, end) : name).trim();
                if (PROCESS_NAME.matcher(name).matches() && isAppUid(readUid(new File(file, "status")))) {
                    processes.put(pid, new AndroidAppProcess(name, pid));
                }
            }
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (processes.get(info.pid) == null && info.processName != null) {
                    processes.put(info.pid, new AndroidAppProcess(info.processName, info.pid));
                }
            }
        }

        List<AndroidAppProcess> result = new ArrayList<>(processes.size());
        for (int i = 0; i < processes.size(); i++) {
            result.add(processes.valueAt(i));
        }
        return result;
    }

    private static boolean isAppUid(int uid) {
        int appId = UserHandle.getAppId(uid);
        return appId >= Process.FIRST_APPLICATION_UID && appId <= Process.LAST_APPLICATION_UID;
    }

    /**
     * The real uid from the "Uid:" line of /proc/<pid>/status, or -1 when it cannot be read.
     */
    private static int readUid(File status) {
        try (BufferedReader reader = new BufferedReader(new FileReader(status))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
        } catch (IOException | RuntimeException e) {
            // the process ended or its status is not readable
        }
        return -1;
    }

    private static String readFirstLine(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
