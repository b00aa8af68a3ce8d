package com.cyroza.engine.net.request;

/**
 * A GET of the url, or a POST when a body is given.
 */
public class HttpRequest {
    public final String url;
    public final byte[] body;
    public final String contentType;

    public HttpRequest(String url) {
        this(url, null, null);
    }

    public HttpRequest(String url, byte[] body, String contentType) {
        this.url = url;
        this.body = body;
        this.contentType = contentType;
    }

    public String getMethod() {
        return body == null ? "GET" : "POST";
    }
}
