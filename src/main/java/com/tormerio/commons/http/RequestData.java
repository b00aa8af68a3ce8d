package com.tormerio.commons.http;

import android.os.Build;

import com.tormerio.commons.http.connection.HttpConnection;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What an {@link HttpRequest} sends and where its response goes. */
public final class RequestData {
    final String url;
    HttpConnection.Method method = HttpConnection.Method.GET;
    int connectTimeout = 15000;
    int readTimeout = 15000;
    boolean useCaches = false;
    boolean followRedirects = true;
    String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ")";
    int uploadBufferSize = 8192;
    int downloadBufferSize = 8192;
    final Headers headers = new Headers();
    Map<String, String> params;
    List<MultipartPart> parts;
    File uploadFile;
    InputStream uploadStream;
    File downloadFile;
    OutputStream downloadStream;

    RequestData(String url) {
        this.url = url;
    }

    /** Header fields, each with its values in the order they were added. */
    static final class Headers {
        final Map<String, ArrayList<String>> values = new HashMap<>();
    }
}
