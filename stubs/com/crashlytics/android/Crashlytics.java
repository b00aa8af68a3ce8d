/*
 * Stand-in for Crashlytics, the crash-reporting kit (not served on Maven Central; see README,
 * "Stand-ins"). It reports nothing to a server: an uncaught exception is written to
 * files/crash-reports/ with its stack trace, then handed on to the handler that was there before.
 */
package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.Kit;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class Crashlytics extends Kit {

    @Override
    protected void onStart(Context context) {
        final File dir = new File(context.getFilesDir(), "crash-reports");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                dir.mkdirs();
                try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".txt")))) {
                    out.println("Thread: " + thread.getName());
                    error.printStackTrace(out);
                } catch (Exception ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
