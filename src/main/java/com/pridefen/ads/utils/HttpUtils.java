package com.pridefen.ads.utils;

import com.tormerio.commons.http.HttpRequest;
import com.tormerio.commons.utils.HttpError;

/** One GET whose answer, if any, goes to a callback as text (the status for an empty body). */
public final class HttpUtils {
    public interface HttpCallback {
        void onText(String text);

        void onBytes(byte[] bytes);
    }

    private HttpUtils() {
    }

    public static void request(String url, final HttpCallback callback) {
        new HttpRequest(url).setErrorListener(new HttpRequest.ErrorListener() {
            @Override
            public void onSuccess(HttpRequest request) {
                if (request.responseBody == null || request.responseBody.length == 0) {
                    callback.onText(String.valueOf(request.responseCode));
                } else {
                    callback.onBytes(request.responseBody);
                }
            }

            @Override
            public void onError(HttpError error) {
                YeLog.d("HttpUtils::" + error);
            }
        }).executeAsync();
    }
}
