/*
 * Builds and runs one HTTP request over HttpConnection and reports the outcome through listener
 * callbacks. Callers chain setters that fill RequestData and listeners, then call executeSync or
 * executeAsync once; a second launch fails with error -101. An asynchronous run works on a new
 * thread and delivers callbacks through a Handler created on the calling thread, where a
 * connect-timeout task is also posted; a synchronous run calls back inline. doRequest stores the
 * response code, headers and body in public fields, while cancel or timeout set the canceled flag
 * that stops the copy loops and suppresses any callback not yet run.
 */
package com.tormerio.commons.http;

import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.http.connection.HttpConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest
{
    private HttpConnection connection;
    private boolean synchronous;
    /**
     * Created by executeAsync on the calling thread. For synchronous runs it stays null and posted
     * tasks run inline instead.
     */
    Handler  handler;
    /**
     * Volatile because the worker thread polls it in its read and write loops, while cancel or the
     * timeout task set it on another thread.
     */
    volatile boolean canceled;
    /**
     * Posted only by launch's async branch. It fires after connectTimeout ms unless removed once a
     * response code is read or the worker finishes.
     */
    Runnable timeoutTask;
    protected        RequestData      request;
    protected        ErrorListener    errorListener;
    protected        UploadListener   uploadListener;
    protected        ResponseListener responseListener;
    protected        ProgressListener progressListener;
    protected        HttpError        error;
    /**
     * Holds one RequestState constant; it starts IDLE and becomes RUNNING on launch.
     */
    protected        int              state;
    /**
     * Stays -1 until the server's status code is read.
     */
    public           int              responseCode;
    private          String           responseMessage;
    public           Map<String, String> responseHeaders;
    /**
     * Starts empty and stays empty when the body is streamed to downloadFile.
     */
    public           byte[]           responseBody;
    /**
     * Parsed lazily from responseBody by getResponseJson and reused on later calls.
     */
    private          JSONObject       cachedJson;

    public HttpRequest(final String url) {
        this(url, HttpConnection.Method.GET);
    }

    public HttpRequest(final String url, final HttpConnection.Method reqMethod) {
        this.synchronous = false;
        this.canceled = false;
        this.error = null;
        this.state = RequestState.IDLE;
        this.responseCode = -1;
        this.responseMessage = "";
        this.responseHeaders = new HashMap<String, String>();
        this.responseBody = new byte[0];
        this.cachedJson = null;
        this.request = new RequestData(url);
        this.request.method = reqMethod;
    }

    /**
     * Returns 0 when the header is absent or not a number; parsing a null lookup throws and is
     * caught. The lookup needs the exact key "Content-Length".
     */
    private long getContentLength() {
        long contentLength = 0L;
        try {
            contentLength = Long.parseLong(this.responseHeaders.get("Content-Length"));
        }
        catch (Exception ex) {
        }

        return contentLength;
    }

    /**
     * Sets canceled and drops every listener, so queued tasks are skipped and no further callbacks
     * fire. It also removes the pending timeout task, which exists only on async runs, where
     * handler is set.
     */
    private void reset() {
        this.canceled = true;
        this.errorListener = null;
        this.uploadListener = null;
        this.responseListener = null;
        this.progressListener = null;
        if (this.timeoutTask != null) {
            this.handler.removeCallbacks(this.timeoutTask);
        }
    }

    /**
     * Synchronous runs return doRequest's error, or null on success. Async runs return null at
     * once and report only through listeners.
     */
    private HttpError launch() {
        this.error = null;
        // Only the constructor sets IDLE, so each request can launch once. Any repeat call reports
        // -101.
        if (this.state != RequestState.IDLE) {
            this.error = new HttpError(-101, "Connection has run!");
            notifyError(this.error);
            return this.error;
        }

        this.state = RequestState.RUNNING;
        if (this.synchronous) {
            return this.doRequest();
        }

        // On timeout the state becomes TIMED_OUT and the error listener gets -107 directly on the
        // handler thread. reset then cancels the worker's remaining work and silences its later
        // callbacks.
        this.timeoutTask = new Runnable() {
            @Override
            public final void run() {
                HttpRequest.this.state = RequestState.TIMED_OUT;
                if (HttpRequest.this.errorListener != null) {
                    HttpRequest.this.errorListener.onError(new HttpError(-107, "Connect timeout"));
                }
                HttpRequest.this.reset();
            }
        };
        this.handler.postDelayed(this.timeoutTask, this.request.connectTimeout);
        // The worker's own notifications go through post, which queues them on handler, so
        // listeners always run on the thread that called executeAsync.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                HttpRequest.this.doRequest();
                // Removes the timeout task if the worker ends before a response code was read, for
                // example after an early error return.
                HttpRequest.this.handler.removeCallbacks(HttpRequest.this.timeoutTask);
            }
        }).start();
        return null;
    }

    /**
     * Sets a fixed 30000 ms read timeout; it takes no argument.
     */
    public final HttpRequest withTimeout() {
        this.request.readTimeout = 30000;
        return this;
    }

    /**
     * A zero or negative value keeps the existing connect timeout.
     */
    public final HttpRequest withConnectTimeout(final int timeout) {
        final RequestData requestData = this.request;
        if (timeout > 0) {
            requestData.connectTimeout = timeout;
        }
        return this;
    }

    public final HttpRequest setErrorListener(final ErrorListener errListener) {
        this.errorListener = errListener;
        return this;
    }

    public final HttpRequest setProgressListener(final ProgressListener progListener) {
        this.progressListener = progListener;
        return this;
    }

    public HttpRequest setParams(Map<String, String> pParams) {
        this.request.params = pParams;
        return this;
    }


    public final HttpRequest setResponseListener(final ResponseListener respListener) {
        this.responseListener = respListener;
        return this;
    }

    public final HttpRequest setDownloadFile(final File filePath) {
        this.request.downloadFile = filePath;
        return this;
    }

    /**
     * Bytes are taken with the platform default charset. The body is sent only for POST or PUT,
     * and uploadFile, when set, replaces it in doRequest.
     */
    public final HttpRequest setBody(final String requestBody) {
        final RequestData requestData = this.request;
        final byte[] bytes = requestBody.getBytes();
        if (bytes != null) {
            requestData.uploadStream = new ByteArrayInputStream(bytes);
        }
        return this;
    }

    /**
     * Repeated calls for one field accumulate values, which are later sent joined with ";". Empty
     * field names, null values and Content-Length are rejected.
     */
    public final HttpRequest addHeader(final String headerField, final String headerValue) {
        final RequestData.Headers requestHeaders = this.request.headers;
        if (!TextUtils.isEmpty(headerField) && headerValue != null && !headerField.equalsIgnoreCase("Content-Length")) {
            ArrayList<String> fieldValues = requestHeaders.values.get(headerField);
            if (fieldValues != null) {
                fieldValues.add(headerValue);
            }
            else {
                fieldValues = new ArrayList<String>(1);
                fieldValues.add(headerValue);
            }
            requestHeaders.values.put(headerField, fieldValues);
        }
        return this;
    }

    public final HttpRequest setPostParts(final List<MultipartPart> parts) {
        final RequestData request = this.request;
        request.method = HttpConnection.Method.POST;
        request.parts = parts;
        return this;
    }

    /**
     * Unlike addHeader, each entry replaces any values already stored for that field. The map must
     * be non-null because isEmpty is called on it.
     */
    public final HttpRequest addHeaders(final Map<String, String> headers) {
        final RequestData.Headers requestHeaders = this.request.headers;
        if (!headers.isEmpty()) {
            for (final Map.Entry<String, String> oneHeader : headers.entrySet()) {
                final String headerField = oneHeader.getKey();
                final String headerValue = oneHeader.getValue();
                if (!TextUtils.isEmpty(headerField) && headerValue != null && !headerField.equalsIgnoreCase("Content-Length")) {
                    final ArrayList<String> fieldValues = new ArrayList<String>(1);
                    fieldValues.add(headerValue);
                    requestHeaders.values.put(headerField, fieldValues);
                }
            }
        }
        return this;
    }

    /**
     * Returns null when the body is not a JSON object. Bytes are decoded with the platform default
     * charset.
     */
    protected JSONObject parseJson(final byte[] responseBody) {
        JSONObject json = null;
        try {
            json = new JSONObject(new String(responseBody));
        }
        catch (JSONException e) {
            if (Logger.isDebugEnabled()) {
                e.toString();
            }
        }
        return json;
    }

    /**
     * The listener call goes through post, so it is skipped once the request is canceled. Every
     * error reported here also sets the state to TIMED_OUT.
     */
    protected final void notifyError(final HttpError error) {
        this.post(new Runnable() {
            @Override
            public final void run() {
                HttpRequest.this.state = RequestState.TIMED_OUT;
                if (HttpRequest.this.errorListener != null) {
                    HttpRequest.this.errorListener.onError(error);
                }
            }
        });
    }

    /**
     * Checks canceled both now and when the task runs, so a cancel between queuing and running
     * still suppresses the task. Synchronous runs execute inline on the caller's thread; with no
     * handler the task is dropped.
     */
    final void post(final Runnable runnable) {
        if (this.canceled) {
            return;
        }
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                if (!HttpRequest.this.canceled) {
                    runnable.run();
                }
            }
        };

        if (this.synchronous) {
            task.run();
        }
        else {
            if (this.handler != null) {
                this.handler.post(task);
            }
        }
    }

    protected HttpError doRequest()
    {
        // A cancel before start returns -104 without notifying listeners.
        if (this.canceled) {
            return this.error = new HttpError(-104, "connection is canceled");
        }
        try {
            HttpConnection.validateUrl(request.url);
        }
        catch (Exception ex) {
            error = new HttpError(-103, "URL is invalid:" + ex.getMessage());
            this.notifyError(error);
            return error;
        }
        // An upload file replaces any body set through setBody and is opened before connecting, so
        // a missing file fails fast with -102.
        if (this.request.uploadFile != null) {
            try {
                this.request.uploadStream = new BufferedInputStream(new FileInputStream(this.request.uploadFile));
            }
            catch (FileNotFoundException e) {
                this.error = new HttpError(-102, "upload file not found");
                this.notifyError(this.error);
                return this.error;
            }
        }
        try {
            // With params, HttpConnection's per-method factory builds the connection from url and
            // params. Without params, the plain constructor takes url and method.
            if (this.request.params != null && this.request.params.size() > 0) {
                switch (this.request.method) {
                    case GET: {
                        this.connection = HttpConnection.get(this.request.url, this.request.params);
                        break;
                    }
                    case POST: {
                        this.connection = HttpConnection.post(this.request.url, this.request.params);
                        break;
                    }
                    case PUT: {
                        this.connection = HttpConnection.put(this.request.url, this.request.params);
                        break;
                    }
                    case DELETE: {
                        this.connection = HttpConnection.delete(this.request.url, this.request.params);
                        break;
                    }
                    case HEAD: {
                        this.connection = HttpConnection.head(this.request.url, this.request.params);
                        break;
                    }
                }
            }
            else {
                this.connection = new HttpConnection(this.request.url, this.request.method);
            }

            // Caching, timeouts and redirect settings come from RequestData and are applied before
            // any header or body is written.
            this.connection.urlConnection.setUseCaches(this.request.useCaches);
            this.connection.urlConnection.setConnectTimeout(this.request.connectTimeout);
            this.connection.urlConnection.setReadTimeout(this.request.readTimeout);
            this.connection.urlConnection.setFollowRedirects(this.request.followRedirects);
            // User-Agent comes only from RequestData; any User-Agent added through addHeader is
            // skipped in the loop below.
            connection.setHeader("User-Agent", request.userAgent);

            Map<String, ArrayList<String>> headers = request.headers.values;
            if (headers != null && !headers.isEmpty())
            {
                for (Map.Entry<String, ArrayList<String>> oneHeader : headers.entrySet()) {
                    List<String> fieldValues = oneHeader.getValue();
                    if ((fieldValues != null) && (fieldValues.size() > 0)) {
                        String headerField = oneHeader.getKey();
                        // the user agent was already set above
                        if (!headerField.equalsIgnoreCase("User-Agent")) {
                            // Multiple values are joined with ";", so values "a" and "b" are sent
                            // as "a;b".
                            StringBuilder sb = new StringBuilder((String)fieldValues.get(0));
                            for (int i = 1; i < fieldValues.size(); i++) {
                                sb.append(";").append((String)fieldValues.get(i));
                            }
                            connection.setHeader(headerField, sb.toString());
                        }
                    }
                }
            }
            // Only POST and PUT send a body; for other methods uploadStream and parts are ignored.
            if ((this.request.method == HttpConnection.Method.POST) || (this.request.method == HttpConnection.Method.PUT))
            {
                if (this.request.uploadStream != null) {
                    InputStream bodyInput = new BufferedInputStream(this.request.uploadStream, this.request.uploadBufferSize);
                    try {
                        connection.openOutput();

                        HttpConnection.RequestOutputStream bodyOutput = connection.output;
                        // Copies in uploadBufferSize chunks until end of stream or cancel. A
                        // cancel mid-upload is caught by the canceled check after this block.
                        byte[] buffer = new byte[this.request.uploadBufferSize];
                        for (;;)
                        {
                            int byteCount = bodyInput.read(buffer);
                            if ((byteCount == -1) || (this.canceled))
                                break;
                            bodyOutput.write(buffer, 0, byteCount);
                            post(new Runnable()
                            {
                                public void run() {}
                            });
                        }
                    }
                    catch (IOException ex)
                    {
                        error = new HttpError(-105, "Upload File Exception:" + ex.getMessage());
                        notifyError(error);
                        return this.error;
                    }
                    finally
                    {
                        // Both the buffered wrapper and the source stream are closed on every
                        // path, including the IOException return.
                        try
                        {
                            bodyInput.close();
                            this.request.uploadStream.close();
                        }
                        catch (IOException ex) {}
                    }
                }
                else if ((this.request.method == HttpConnection.Method.POST) && (this.request.parts != null) && (this.request.parts.size() > 0)) {
                    try {
                        // Multipart runs only for POST with no raw body. Parts are sent in list
                        // order: one with an input stream or file becomes a file part, preferring
                        // the stream, and any other part becomes a form field from its value.
                        for (MultipartPart part : this.request.parts)
                        {
                            boolean isDataPart = (part.inputStream != null) || (part.file != null);
                            if (isDataPart) {
                                connection.setUploadProgressListener(new HttpConnection.UploadProgressListener()
                                {
                                    @Override
                                    public final void onProgress(long partBytesUploaded)
                                    {
                                        HttpRequest.this.post(new Runnable()
                                        {
                                            public final void run()
                                            {
                                                if (HttpRequest.this.uploadListener != null) {
                                                    // the upload listener declares no callbacks
                                                }
                                            }
                                        });
                                    }
                                });
                                Object partBodyInput = part.inputStream;
                                if (partBodyInput == null) {
                                    try {
                                        // A file part's stream is opened only when the part has no
                                        // input stream; a missing file stops the request with
                                        // -102.
                                        partBodyInput = new BufferedInputStream(new FileInputStream(part.file));
                                    }
                                    catch (FileNotFoundException ex)
                                    {
                                        error = new HttpError(-102, "upload file not found");
                                        notifyError(error);
                                        return this.error;
                                    }
                                }
                                connection.addFilePart(part.name, part.fileName, part.contentType, (InputStream)partBodyInput);
                            }
                            else {
                                connection.addFormField(part.name, part.value);
                            }
                        }
                    }
                    catch (IOException ex) {
                        error = new HttpError(-105, "Upload Multi Parts IO Exception:" + ex.getMessage());
                        notifyError(error);
                        return this.error;
                    }
                }
            }
            // Checked again before reading the response, so a cancel during upload ends here with
            // -104.
            if (this.canceled) {
                return this.error = new HttpError(-104, "connection is canceled");
            }
            // Once a status code arrives the connection has succeeded, so the connect-timeout task
            // is removed.
            responseCode = connection.getResponseCode();
            if (this.timeoutTask != null) {
                this.handler.removeCallbacks(this.timeoutTask);
            }
            responseMessage = connection.getResponseMessage();
            connection.readResponseHeaders();
            // Each header's values are joined with commas into one string, keyed as
            // getHeaderFields returns them.
            Map<String, List<String>> rawHeaders = connection.urlConnection.getHeaderFields();
            responseHeaders = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> oneHeader : rawHeaders.entrySet())
            {
                String field = TextUtils.join(",", (Iterable)oneHeader.getValue());
                responseHeaders.put(oneHeader.getKey(), field);
            }
            // onResponse is queued before the body is read, so listeners see code and headers but
            // may not yet see the body.
            post(new Runnable()
            {
                public final void run()
                {
                    if (HttpRequest.this.responseListener != null) {
                        HttpRequest.this.responseListener.onResponse(HttpRequest.this);
                    }
                }
            });
            InputStream bodyInput = null;
            ByteArrayOutputStream bufferStream = null;
            // No download stream is opened here for codes of 400 or more, and when none is open,
            // the body is read into memory.
            if (this.request.downloadFile != null && responseCode < 400)
            {
                try {
                    // 206 (partial content) appends to the existing file
                    if (responseCode != 206) {
                        // Any code other than 206 replaces the file, so a 200 after an earlier
                        // partial download starts over instead of appending.
                        request.downloadFile.delete();
                    }
                    request.downloadStream = new BufferedOutputStream(new FileOutputStream(request.downloadFile, responseCode == 206));
                }
                catch (Exception ex)
                {
                    this.error = new HttpError(-102, "download file can't access");
                    this.notifyError(this.error);
                    return this.error;
                }
            }
            bodyInput = new BufferedInputStream(this.connection.getInputStream(), this.request.downloadBufferSize);
            final byte[] buffer = new byte[this.request.downloadBufferSize];

            // totalBytes is 0 when Content-Length is missing or unparseable, and progress
            // listeners then receive 0 as the total.
            final long totalBytes = getContentLength();
            long recvBytes = 0;
            bufferStream = new ByteArrayOutputStream();
            try
            {
                int byteCount = 0;
                while ( ((byteCount = bodyInput.read(buffer)) != -1) && (!this.canceled) )
                {
                    // Each chunk is copied to an exact-length array so only the bytes actually
                    // read are written.
                    byte[] tmp = new byte[byteCount];
                    System.arraycopy(buffer, 0, tmp, 0, byteCount);
                    recvBytes += byteCount;
                    if (request.downloadStream == null) {
                        bufferStream.write(tmp);
                    }
                    else {
                        request.downloadStream.write(tmp);
                    }
                    // Captured as final for the queued callback, which reports cumulative bytes;
                    // with 4096-byte reads that is 4096, then 8192, and so on.
                    final long progress = recvBytes;

                    post(new Runnable()
                    {
                        public final void run()
                        {
                            if (HttpRequest.this.progressListener != null) {
                                HttpRequest.this.progressListener.onProgress(progress, totalBytes);
                            }
                        }
                    });
                }
                // When downloading to a file, responseBody keeps its earlier value, which is empty
                // from the constructor.
                if (request.downloadStream == null) {
                    responseBody = bufferStream.toByteArray();
                }
            }
            catch (IOException ex) {
                error = new HttpError(-105, "Get Response Data Bytes, Exception:" + ex.getMessage());
                notifyError(error);
                return this.error;
            }
            finally {
                // The input, the memory buffer and any download file stream are closed on every
                // path, and the file stream is flushed first.
                try {
                    bodyInput.close();
                    bufferStream.close();
                    if (request.downloadStream != null) {
                        request.downloadStream.flush();
                        request.downloadStream.close();
                    }
                } catch (IOException ex) {
                }
            }
            // Success goes to onSuccess of the error listener once the body is complete. COMPLETED
            // is set inside the queued task, so on async runs isSuccess stays false until that
            // task runs.
            post(new Runnable()
            {
                public final void run()
                {
                    state = RequestState.COMPLETED;
                    if (HttpRequest.this.errorListener != null) {
                        HttpRequest.this.errorListener.onSuccess(HttpRequest.this);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            // Any other exception, including connect and read failures from HttpConnection,
            // becomes error -1.
            error = new HttpError(-1, "Exception:" + ex.getMessage());
            notifyError(error);
            return this.error;
        }
        finally {
            // Disconnect runs on every path out of the try, including the early error returns.
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
        // A null return means no error was recorded.
        return null;
    }

    /**
     * Runs on the calling thread with listeners invoked inline. No timeout task is scheduled, so
     * only the connection's own timeouts apply.
     */
    public final void executeSync() {
        this.synchronous = true;
        launch();
    }

    /**
     * Creates the Handler on the calling thread, which needs a Looper; all callbacks are delivered
     * back to that thread.
     */
    public final void executeAsync() {
        final Handler handler = new Handler();
        this.synchronous = false;
        this.handler = handler;
        launch();
    }

    public final String getUrl() {
        return this.request.url;
    }

    public final boolean isSuccess() {
        // True only when the request reached COMPLETED with no error and a 2xx or 3xx code; for
        // example, 304 counts and 404 does not.
        return this.state == RequestState.COMPLETED & this.error == null & (this.responseCode >= 200 && this.responseCode < 400);
    }

    /**
     * Decoded with the platform default charset.
     */
    public final String getResponseString() {
        return new String(this.responseBody);
    }

    /**
     * A body that failed to parse gives null and is parsed again on the next call, since only
     * non-null results are cached.
     */
    public final JSONObject getResponseJson() {
        if (this.cachedJson == null && this.responseBody != null) {
            this.cachedJson = this.parseJson(this.responseBody);
        }
        return this.cachedJson;
    }

    public final HttpError getError() {
        return this.error;
    }

    /**
     * The state becomes CANCELLED and all listeners are dropped. A running worker stops at its
     * next canceled check.
     */
    public final void cancel() {
        this.state = RequestState.CANCELLED;
        this.reset();
    }

    /**
     * Integer constants stored in the request's state field.
     */
    public static final class RequestState
    {
        public static final int IDLE = 1;
        public static final int RUNNING = 2;
        public static final int COMPLETED = 3;
        public static final int TIMED_OUT = 4;
        public static final int CANCELLED = 5;
        private static final int[] VALUES = new int[]{};

        protected RequestState() {
        }
    }

    /**
     * Gets both outcomes: onSuccess after the body is fully read, and onError for every failure
     * including timeout.
     */
    public interface ErrorListener
    {
        void onSuccess(HttpRequest request);

        void onError(HttpError error);
    }

    public interface ResponseListener
    {
        void onResponse(HttpRequest request);
    }

    /**
     * totalBytes is 0 when the response has no parseable Content-Length.
     */
    public interface ProgressListener
    {
        void onProgress(long bytesRead, long totalBytes);
    }

    public interface UploadListener
    {
    }
}
