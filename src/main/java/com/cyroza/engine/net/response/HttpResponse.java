package com.cyroza.engine.net.response;

import java.util.List;
import java.util.Map;

/**
 * Status, headers and body of one request.
 */
public final class HttpResponse {
    private final int statusCode;
    private final Map<String, List<String>> headers;
    private final HttpEntity entity;

    public HttpResponse(int statusCode, Map<String, List<String>> headers, HttpEntity entity) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.entity = entity;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The header of that name (any case); its value is null when the response has none.
     */
    public HttpHeader getHeader(String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)
                    && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return new HttpHeader(name, entry.getValue().get(0));
            }
        }
        return new HttpHeader(name, null);
    }

    public HttpEntity getEntity() {
        return entity;
    }
}
