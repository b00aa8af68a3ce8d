package com.cyroza.engine.net.client;

import com.cyroza.engine.net.config.HttpConfig;
import com.cyroza.engine.net.request.HttpRequest;
import com.cyroza.engine.net.response.HttpEntity;
import com.cyroza.engine.net.response.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpURLConnection with the settings of an HttpConfig.
 */
public final class HttpClient implements RequestExecutor {
    private final HttpConfig config;

    public HttpClient(HttpConfig config) {
        this.config = config;
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(config.readTimeout);
        connection.setUseCaches(config.useCaches);
        connection.setRequestMethod(request.getMethod());
        if (config.acceptGzip) {
            connection.setRequestProperty("Accept-Encoding", "gzip");
        }
        if (request.body != null) {
            connection.setDoOutput(true);
            if (request.contentType != null) {
                connection.setRequestProperty("Content-Type", request.contentType);
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(request.body);
            } finally {
                out.close();
            }
        }
        int status = connection.getResponseCode();
        InputStream content = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (content == null) {
            content = new ByteArrayInputStream(new byte[0]);
        }
        return new HttpResponse(status, connection.getHeaderFields(), new HttpEntity(connection, content));
    }
}
