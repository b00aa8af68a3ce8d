package com.cyroza.engine.logging;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.common.IoUtils;
import com.cyroza.engine.common.util.StreamUtils;
import com.cyroza.engine.logging.record.ExceptionRecord;
import com.cyroza.engine.report.model.ReportProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps records as lines of text files: exception records in the exception log, the others in
 * the profile log, each file holding at most the settings' log limit.
 */
public final class LogWriter {
    private final Context context;
    private final LogSettings settings;

    public LogWriter(Context context, LogSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public synchronized void write(ReportProvider record) {
        String path = record instanceof ExceptionRecord
                ? settings.getExceptionLogPath(context) : settings.getProfileLogPath(context);
        List<String> lines = new ArrayList<>();
        String old = read(path);
        if (old != null && !old.isEmpty()) {
            lines.addAll(Arrays.asList(old.split("\n")));
        }
        lines.add(record.toReport().replace('\n', ' '));
        int limit = settings.getLogLimit();
        if (lines.size() > limit) {
            lines = lines.subList(lines.size() - limit, lines.size());
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write((TextUtils.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * The file's records, or null when there is none.
     */
    public synchronized String read(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            return StreamUtils.readText(file);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void clear(String path) {
        new File(path).delete();
    }
}
