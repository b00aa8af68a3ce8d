/*
 * Task group that runs one HttpRequest. onStart fails at once on an empty url, and otherwise
 * starts the request asynchronously. The request's progress is scaled to a 0..1 fraction. A
 * completed exchange ends the task, by cancel on success or by fail with the response code, and
 * finish cancels the request.
 */
package com.tormerio.libcommon.download;

import android.text.TextUtils;

import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.http.HttpRequest;
import com.tormerio.libcommon.task.TaskGroup;

class HttpTask extends TaskGroup {
    private HttpTask(HttpRequest request) {
        url = request.getUrl();

        this.request = request;

        request.setProgressListener(new HttpRequest.ProgressListener() {
            @Override
            public final void onProgress(long progress, long count) {
                float f;
                // An unknown or zero length reports 0 and overshoot is clamped to 1; for example,
                // 250 of 1000 bytes gives 0.25.
                if (count <= 0)
                    f = 0;
                else if (progress >= count)
                    f = 1;
                else
                    f = (float) progress / (float) count;
                updateProgress(f);
            }
        });

        request.setErrorListener(new HttpRequest.ErrorListener() {
            @Override
            public final void onSuccess(HttpRequest req) {
                // The inherited cancelled flag is set before either outcome is reported.
                cancelled = true;

                int code = req.responseCode;
                if (req.isSuccess())
                    cancel();
                else
                    fail(new HttpError(code, ""));
            }

            @Override
            public final void onError(HttpError error) {
                fail(error);
            }
        });
    }

    HttpTask(String url) {
        this(new HttpRequest(url));
    }

    @Override
    protected void onStart() {
        if (TextUtils.isEmpty(url)) {
            fail(new HttpError(404, "url empty"));
        } else
            request.executeAsync();
    }

    @Override
    protected final void finish() {
        super.finish();
        request.cancel();
    }

    protected final HttpRequest request;
    protected final String url;
}
