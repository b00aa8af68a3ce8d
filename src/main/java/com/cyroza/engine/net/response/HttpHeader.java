package com.cyroza.engine.net.response;

/**
 * One response header; an absent header has a null value rather than no HttpHeader at all.
 */
public final class HttpHeader {
    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
