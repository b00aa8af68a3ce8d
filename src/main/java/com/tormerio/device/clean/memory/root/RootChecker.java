/*
 * Probes for root in several independent ways: starting su and checking that "id" reports uid 0,
 * looking for su or an APK at fixed system paths, and scanning installed packages for two package
 * names. runRootCommand pipes commands into an su shell and waits for it to exit. closeProcess,
 * which ShellExecutor also uses, releases a started process. Each check catches its own exceptions
 * and returns false instead of throwing.
 */
package com.tormerio.device.clean.memory.root;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tormerio.app.framework.AppFramework;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public final class RootChecker {
    public static boolean hasRootAccess() {

        // Starts true and is cleared on a missing reply, on a reply without "uid=0", or on any
        // exception.
        boolean isRooted = true;
        Process p = null;

        try {
            p = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            os.writeBytes("id\n");
            os.flush();

            // readLine blocks until su prints a line or closes its output; if su refuses and
            // exits, null arrives and the result is not rooted.
            String outputString = in.readLine();

            if (outputString == null) {
                isRooted = false;
            } else if (!outputString.contains("uid=0")) {
                isRooted = false;
            }

            // The shell answered, so close it
            if (outputString != null) {
                os.writeBytes("exit\n");
                os.flush();
            }
        } catch (Exception e) {
            new StringBuilder("Root access rejected [").append(e.getClass().getName()).append("] : ").append(e.getMessage());
            isRooted = false;
        } finally {
            // Runs even after an exception; p is still null if exec failed, and closeProcess
            // returns early in that case.
            closeProcess(p);
        }

        return isRooted;
    }

    /**
     * Waits for su to exit, and any exit code other than 255 counts as finished. Returns false
     * when su cannot be started.
     */
    public static boolean runRootCommand(String... commands) {
        boolean isFinished = false;
        Process p = null;

        try {
            p = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            // Each command gets a trailing newline and is flushed, so the shell runs them in the
            // given order.
            for (int i = 0; i < commands.length; i++) {
                os.writeBytes(commands[i] + "\n");
                os.flush();
            }
            // Without this final exit the shell would keep reading stdin, and waitFor would not
            // return.
            os.writeBytes("exit\n");
            os.flush();

            try {
                int i = p.waitFor();
                if (255 != i) {
                    isFinished = true;
                }
            } catch (Exception e) {
                new StringBuilder("Error executing root action: ").append(e);
            }
        } catch (IOException ex) {
            new StringBuilder("Can't get root access, I/O ex: ").append(ex);
        } catch (SecurityException ex) {
            new StringBuilder("Can't get root access, security ex: ").append(ex);
        } catch (Exception ex) {
            new StringBuilder("Error executing internal operation: ").append(ex);
        } finally {
            closeProcess(p);
        }

        return isFinished;
    }

    /**
     * Each stream is closed in its own try, so one failing close does not skip the others or
     * destroy.
     */
    static void closeProcess(Process p) {
        if (p == null) {
            return;
        }
        try {
            p.getOutputStream().close();
        } catch (IOException ignored) {
        }
        try {
            p.getInputStream().close();
        } catch (IOException ignored) {
        }
        try {
            p.getErrorStream().close();
        } catch (IOException ignored) {
        }
        p.destroy();
    }

    public static boolean isSuperSuInstalled() {
        try {
            // Returns true on the first package matching either name, ignoring case; an exception
            // from the package query gives false.
            List<ApplicationInfo> applications = AppFramework.getContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo info : applications) {
                if (info.packageName.equalsIgnoreCase("eu.chainfire.supersu")) {
                    return true;
                } else if (info.packageName.equalsIgnoreCase("com.kingroot.kinguser")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;

    }


    public static boolean hasSuBinary() {
        boolean b = false;
        try {
            // True if su exists at either path; otherwise b stays false.
            if (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists()) {
                new StringBuilder("File(system/bin/su).exists():").append(new File("/system/bin/su").exists());
                new StringBuilder("File(system/xbin/su).exists():").append(new File("/system/xbin/su").exists());
                return true;
            }
        } catch (Exception e) {
        }
        return b;
    }

    public static boolean hasSuperuserApk() {
        boolean b = false;
        try {
            // Only this single fixed path is checked.
            if (new File("/system/app/Superuser.apk").exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
}
