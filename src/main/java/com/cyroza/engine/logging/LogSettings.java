package com.cyroza.engine.logging;

import android.content.Context;

/**
 * Where an ability's logs are kept and where they are uploaded.
 */
public interface LogSettings {
    String getProfileLogKey();

    String getProfileLogPath(Context context);

    String getExceptionLogKey();

    String getExceptionLogPath(Context context);

    String getNativeLogPath();

    /**
     * Most records kept per log file; older ones are dropped.
     */
    int getLogLimit();

    LogReporter createReporter();

    String getProxyHost();

    /**
     * Null when the ability has no log server: then nothing is logged.
     */
    String getReportUrl();
}
