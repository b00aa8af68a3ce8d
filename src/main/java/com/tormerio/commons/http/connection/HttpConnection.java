package com.tormerio.commons.http.connection;

import java.io.ByteArrayInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange over {@link HttpURLConnection}: the request line, headers and an optional body
 * (raw, form fields, or multipart parts), then the response. A pending body is sent when the
 * response code is first asked for.
 */
public class HttpConnection {

    public enum Method {
        GET, POST, PUT, DELETE, HEAD
    }

    /** Reports the bytes of a multipart file part written so far. */
    public interface UploadProgressListener {
        void onProgress(long partBytesUploaded);
    }

    private static final String LINE_END = "\r\n";

    public final HttpURLConnection urlConnection;
    public RequestOutputStream output;
    private UploadProgressListener uploadProgressListener;
    private byte[] formBody;
    private String boundary;

    public HttpConnection(String url, Method method) throws IOException {
        urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setRequestMethod(method.name());
    }

    /** Throws when the url is not an http or https url. */
    public static void validateUrl(String url) throws MalformedURLException {
        String protocol = new URL(url).getProtocol();
        if (!"http".equals(protocol) && !"https".equals(protocol)) {
            throw new MalformedURLException("not an http url: " + url);
        }
    }

    public static HttpConnection get(String url, Map<String, String> params) throws IOException {
        return new HttpConnection(withQuery(url, params), Method.GET);
    }

    public static HttpConnection head(String url, Map<String, String> params) throws IOException {
        return new HttpConnection(withQuery(url, params), Method.HEAD);
    }

    public static HttpConnection delete(String url, Map<String, String> params) throws IOException {
        return new HttpConnection(withQuery(url, params), Method.DELETE);
    }

    public static HttpConnection post(String url, Map<String, String> params) throws IOException {
        return withForm(new HttpConnection(url, Method.POST), params);
    }

    public static HttpConnection put(String url, Map<String, String> params) throws IOException {
        return withForm(new HttpConnection(url, Method.PUT), params);
    }

    private static HttpConnection withForm(HttpConnection connection, Map<String, String> params) {
        connection.formBody = encode(params).getBytes(StandardCharsets.UTF_8);
        connection.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        return connection;
    }

    private static String withQuery(String url, Map<String, String> params) {
        String query = encode(params);
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    public void setHeader(String field, String value) {
        urlConnection.setRequestProperty(field, value);
    }

    public void setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
    }

    /** Opens the request body for writing; the exchange then carries it. */
    public void openOutput() throws IOException {
        if (output == null) {
            urlConnection.setDoOutput(true);
            output = new RequestOutputStream(urlConnection.getOutputStream());
        }
    }

    public void addFormField(String name, String value) throws IOException {
        startPart("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        output.write((value + LINE_END).getBytes(StandardCharsets.UTF_8));
    }

    public void addFilePart(String name, String fileName, String contentType, InputStream data) throws IOException {
        startPart("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END
                + "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_END);
        byte[] buffer = new byte[8192];
        long written = 0;
        int count;
        try {
            while ((count = data.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                written += count;
                if (uploadProgressListener != null) {
                    uploadProgressListener.onProgress(written);
                }
            }
        } finally {
            data.close();
        }
        output.write(LINE_END.getBytes(StandardCharsets.UTF_8));
    }

    private void startPart(String headers) throws IOException {
        if (boundary == null) {
            boundary = "----HttpConnection" + System.currentTimeMillis();
            setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
            openOutput();
        }
        output.write(("--" + boundary + LINE_END + headers + LINE_END).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends what the body still lacks, then reads the status. */
    public int getResponseCode() throws IOException {
        if (formBody != null) {
            openOutput();
            output.write(formBody, 0, formBody.length);
            formBody = null;
        }
        if (output != null) {
            if (boundary != null) {
                output.write(("--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
                boundary = null;
            }
            output.close();
        }
        return urlConnection.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return urlConnection.getResponseMessage();
    }

    public Map<String, List<String>> readResponseHeaders() {
        return urlConnection.getHeaderFields();
    }

    /** The response body; for an error status, the error body (or nothing). */
    public InputStream getInputStream() throws IOException {
        if (urlConnection.getResponseCode() >= 400) {
            InputStream error = urlConnection.getErrorStream();
            return error != null ? error : new ByteArrayInputStream(new byte[0]);
        }
        return urlConnection.getInputStream();
    }

    public void disconnect() {
        urlConnection.disconnect();
    }

    /** The request body. */
    public static final class RequestOutputStream extends FilterOutputStream {
        RequestOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            out.write(buffer, offset, count);
        }
    }
}
