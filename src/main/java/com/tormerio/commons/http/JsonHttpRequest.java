package com.tormerio.commons.http;

import com.tormerio.commons.http.connection.HttpConnection;

import org.json.JSONObject;

/** A request whose body is a JSON object. */
public class JsonHttpRequest extends HttpRequest {

    public JsonHttpRequest(String url, HttpConnection.Method method, JSONObject body) {
        super(url, method);
        addHeader("Content-Type", "application/json; charset=utf-8");
        if (body != null) {
            setBody(body.toString());
        }
    }
}
