package com.cyroza.engine.net.client;

import com.cyroza.engine.net.request.HttpRequest;
import com.cyroza.engine.net.response.HttpResponse;

import java.io.IOException;

/**
 * Runs a request; any status is returned as a response, and only a failed connection throws.
 */
public interface RequestExecutor {
    HttpResponse execute(HttpRequest request) throws IOException;
}
