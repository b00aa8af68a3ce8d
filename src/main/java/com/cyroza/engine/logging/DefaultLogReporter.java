package com.cyroza.engine.logging;

import com.cyroza.engine.net.client.HttpClient;
import com.cyroza.engine.net.config.HttpConfig;
import com.cyroza.engine.net.config.HttpSettings;
import com.cyroza.engine.net.request.HttpRequest;
import com.cyroza.engine.net.response.HttpResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * POSTs the log as plain text: its key on the first line, then its records.
 */
public final class DefaultLogReporter implements LogReporter {

    @Override
    public boolean report(String url, String logKey, String content) {
        HttpConfig config = new HttpConfig();
        HttpSettings.applyDefaults(config);
        HttpSettings.disableCache(config);
        byte[] body = (logKey + "\n" + content).getBytes(StandardCharsets.UTF_8);
        try {
            HttpResponse response = new HttpClient(config).execute(new HttpRequest(url, body, "text/plain; charset=UTF-8"));
            response.getEntity().consumeContent();
            return response.getStatusCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
