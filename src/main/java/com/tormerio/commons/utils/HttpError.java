package com.tormerio.commons.utils;

import java.util.Map;

/**
 * An error of a request, a download or an ad load: a code and a message, with optional extras.
 * Negative codes are the HTTP client's own (see HttpRequest), positive ones an HTTP status or a
 * loader's code.
 */
public class HttpError {

    /** A network answered without an ad. */
    public static final int CODE_AD_IS_NULL = 3;
    /** A network reported a failure while loading. */
    public static final int ERROR_LOAD_AD = 1;

    private final int code;
    private final String message;
    private final Map<String, ?> extras;

    public HttpError(int code, String message) {
        this(code, message, null);
    }

    public HttpError(int code, String message, Map<String, ?> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, ?> getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "HttpError(" + code + ", " + message + ")";
    }
}
