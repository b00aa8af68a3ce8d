package com.tormerio.commons.http;

import com.tormerio.commons.http.connection.HttpConnection;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A request whose parameters, given as a JSON object, go in the query (GET) or the form body. */
public class HttpParamsRequest extends HttpRequest {

    public HttpParamsRequest(String url, HttpConnection.Method method, JSONObject params) {
        super(url, method);
        Map<String, String> values = new HashMap<>();
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, params.opt(key).toString());
            }
        }
        setParams(values);
    }
}
