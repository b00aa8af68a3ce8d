/*
 * HTTP task that saves the response body to a file. The path falls back to the disk cache path for
 * the url, and an existing file ends the task before any request is made. A successful response is
 * written with DiskCache.writeFile, and a failed write is reported as -1000, a code outside the
 * HTTP status range.
 */
package com.tormerio.libcommon.download;

import android.text.TextUtils;

import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.http.HttpRequest;
import com.tormerio.libcommon.image.DiskCache;

import java.io.File;

public final class FileDownloadTask extends HttpTask {
    protected final String path;

    FileDownloadTask(String url, String path) {
        super(url);

        // A null or empty path falls back to the MD5-named file in the cache directory; that can
        // also be empty when no cache directory is available.
        if (TextUtils.isEmpty(path)) {
            path = DiskCache.getCachePath(url);
        }
        this.path = path;

        request.setErrorListener(new HttpRequest.ErrorListener() {
            @Override
            public final void onSuccess(HttpRequest req) {
                if (req.isSuccess()) {
                    byte[] body = req.responseBody;
                    if (DiskCache.writeFile(FileDownloadTask.this.path, body))
                        cancel();
                    else
                        fail(new HttpError(-1000, ""));
                } else {
                    // onSuccess means the exchange completed, so the request holds no error:
                    // the response code tells what failed.
                    fail(new HttpError(req.responseCode, ""));
                }
            }

            @Override
            public final void onError(HttpError error) {
                fail(error);
            }
        });
    }

    @Override
    protected final void onStart() {
        // An existing file is taken as already downloaded, so no network request is made.
        if (!TextUtils.isEmpty(path) && new File(path).exists())
            cancel();
        else
            super.onStart();
    }
}
