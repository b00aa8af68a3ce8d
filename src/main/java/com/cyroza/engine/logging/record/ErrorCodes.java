package com.cyroza.engine.logging.record;

/**
 * Error codes of update reports: the step ("1" engine package, "2" signature library) followed by
 * the cause ("0201" connection, "0202" bad url), e.g. "20201".
 */
public final class ErrorCodes {

    private ErrorCodes() {
    }

    public static String format(String type, String code) {
        return type + code;
    }
}
