package com.cyroza.engine.logging.record;

import com.cyroza.engine.report.model.ReportProvider;

/**
 * What one ModuleUpdater round did. flags adds 1 for an engine package check, 2 for a signature
 * library check, 4 for an engine download and 8 for a library download.
 */
public final class UpdateReport implements ReportProvider {
    public int flags;
    public String url;
    public String errorCode;
    public String libraryError;
    public String libraryVersion;
    public long libraryCheckTime;
    public long libraryDownloadTime;
    public String configError;
    public String configVersion;
    public long configCheckTime;
    public long configDownloadTime;

    /**
     * One line naming the flags, the url last used and the error code.
     */
    public String buildMessage() {
        return "flags=" + flags + " url=" + url + " error=" + errorCode;
    }

    @Override
    public String toReport() {
        return "#U;" + Long.toHexString(System.currentTimeMillis()) + ";" + flags + ";"
                + nonNull(libraryVersion) + ";" + libraryCheckTime + ";" + libraryDownloadTime + ";"
                + nonNull(configVersion) + ";" + configCheckTime + ";" + configDownloadTime + ";"
                + nonNull(errorCode) + ";";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
