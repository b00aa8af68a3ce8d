package com.cyroza.engine.logging.record;

import com.cyroza.engine.report.model.ReportProvider;

/**
 * A failure of the engine, for the exception log.
 */
public final class ExceptionRecord implements ReportProvider {
    public long time;
    public String message;
    private String exception = "";

    public void setException(Exception e) {
        this.exception = e.getClass().getName() + ": " + e.getMessage();
    }

    @Override
    public String toReport() {
        return "#E;" + Long.toHexString(time) + ";" + exception + ";" + (message == null ? "" : message) + ";";
    }
}
