package com.cyroza.engine.net.response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The body of a response. consumeContent closes it and releases the connection.
 */
public final class HttpEntity {
    private final InputStream content;
    private final HttpHeader contentType;
    private final HttpHeader contentEncoding;
    private final long contentLength;
    private final HttpURLConnection connection;

    public HttpEntity(HttpURLConnection connection, InputStream content) {
        this.connection = connection;
        this.content = content;
        this.contentType = new HttpHeader("Content-Type", connection.getContentType());
        this.contentEncoding = new HttpHeader("Content-Encoding", connection.getContentEncoding());
        this.contentLength = connection.getContentLengthLong();
    }

    /**
     * The body stream; empty when the server sent none.
     */
    public InputStream getContent() {
        return content;
    }

    public HttpHeader getContentType() {
        return contentType;
    }

    public HttpHeader getContentEncoding() {
        return contentEncoding;
    }

    /**
     * -1 when the server did not say.
     */
    public long getContentLength() {
        return contentLength;
    }

    public void consumeContent() throws IOException {
        try {
            content.close();
        } finally {
            connection.disconnect();
        }
    }
}
