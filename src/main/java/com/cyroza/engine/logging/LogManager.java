package com.cyroza.engine.logging;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.report.model.ReportProvider;

/**
 * An ability's log: records go to the writer's files and upload() sends each file to the
 * ability's log server, deleting what the server took. Without a log server nothing is kept.
 */
public final class LogManager {
    private final Context context;
    private final LogWriter writer;
    private final LogSettings settings;

    public LogManager(Context context, LogWriter writer, LogSettings settings) {
        this.context = context;
        this.writer = writer;
        this.settings = settings;
    }

    public void addRecord(ReportProvider record) {
        if (record != null && settings.getReportUrl() != null) {
            writer.write(record);
        }
    }

    public void upload() {
        String url = settings.getReportUrl();
        if (url == null) {
            return;
        }
        LogReporter reporter = settings.createReporter();
        String[][] logs = {
                {settings.getProfileLogKey(), settings.getProfileLogPath(context)},
                {settings.getExceptionLogKey(), settings.getExceptionLogPath(context)}};
        for (String[] log : logs) {
            String content = writer.read(log[1]);
            if (!TextUtils.isEmpty(content) && reporter.report(url, log[0], content)) {
                synchronized (writer) {
                    if (content.equals(writer.read(log[1]))) {
                        writer.clear(log[1]);
                    }
                }
            }
        }
    }
}
