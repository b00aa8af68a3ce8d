/*
 * Fetches task content for each session from a remote service, and lets the app read that content
 * and report events against it. The single instance is built at class load and registers two
 * session observers. On session start, a sampled share of users with configured tasks cancels any
 * pending fetch, clears old content and starts a GET whose ContentFetchCallback fills
 * taskContents. On session end the fetch is cancelled and the content cleared. getContent and
 * reportEvent therefore only see content fetched in the current session.
 */
package com.tormerio.app.rtot;

import android.os.Handler;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.util.AppVersionUtils;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.country.CountryManager;
import com.tormerio.commons.http.HttpParamsRequest;
import com.tormerio.commons.http.connection.HttpConnection;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;
import com.tormerio.commons.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RtotManager {

    private static final RtotManager instance = new RtotManager();

    /**
     * In debug builds the base URL is replaced by a test host when the class loads.
     */
    private static String baseUrl = "http://rtot.backend.example/rtot/";
    static {
        if (Logger.isDebugging()) {
            baseUrl = "http://203.0.113.10/rtot/";
        }
    }

    private HttpParamsRequest request;

    /**
     * This is a concurrent map because the request callback fills it while getContent and
     * reportEvent read it. ConcurrentHashMap rejects null keys, so task names passed to the
     * lookups must not be null.
     */
    final Map<String, TaskContent> taskContents = new ConcurrentHashMap<>();

    private RtotManager() {
        NotificationCenter.addObserver("hs.diverse.session.SESSION_START", new NotificationObserver() {
            @Override
            public final void onReceive(String name) {
                int percentage = RemoteConfig.getUserPercentage();
                int requestPercentage = RemoteConfig.getInteger(0, "libRtot", "RequestPercentage");
                List<?> tasks = RemoteConfig.getList("libRtot", "Tasks");
                if (Logger.isDebugging()) {
                    new StringBuilder("Rtot percentage ").append(percentage).append(" < ").append(requestPercentage).append(" ?");
                    new StringBuilder("Rtot config tasks ").append(tasks.size());
                }
                // Example: a user percentage of 30 with RequestPercentage 50 fetches, while 60
                // does not. With the default RequestPercentage of 0, a fetch needs a negative
                // percentage. An empty task list also skips the fetch.
                if (percentage < requestPercentage && tasks.size() > 0) {

                    // Any earlier fetch is cancelled and dropped before the new one is made. This
                    // way the field only ever holds the current session's request.
                    if (request != null) {
                        request.cancel();
                        request = null;
                    }

                    JSONObject requestParams = buildRequestParams();
                    if (Logger.isDebugging()) {
                        new StringBuilder().append(baseUrl).append("get?").append(requestParams);
                    }

                    // Old content is cleared before the request starts, so lookups during the
                    // fetch return nothing rather than the last session's content.
                    clearTasks();

                    request = new HttpParamsRequest(baseUrl + "get", HttpConnection.Method.GET, requestParams);
                    request.setErrorListener(new ContentFetchCallback(RtotManager.this));
                    request.executeAsync();
                }
            }
        });

        NotificationCenter.addObserver("hs.diverse.session.SESSION_END", new NotificationObserver() {
            @Override
            public final void onReceive(String name) {
                // Fetched content is valid for one session only, so a pending fetch is cancelled
                // as well.
                if (request != null) {
                    request.cancel();
                    request = null;
                }
                clearTasks();
            }
        });
    }

    public static RtotManager getInstance() {
        return instance;
    }

    /**
     * This method has no body. Calling it still triggers class initialization, which creates the
     * instance and registers the session observers.
     */
    public static void preload() {
    }

    public static JSONObject getContent(String taskName) {
        JSONObject ret = null;
        TaskContent history = instance.findTask(taskName);
        if (history != null) {
            ret = history.content;
        }
        // Never returns null. An unknown task, or one stored without content, gives an empty
        // JSONObject.
        return ret != null ? ret : new JSONObject();
    }

    /**
     * Does nothing for a task not fetched this session. Otherwise the stored content's identifying
     * fields, plus the action, are sent to the event endpoint. A JSONException leaves the
     * remaining fields unset.
     */
    public static void reportEvent(String taskName, String event) {
        TaskContent history = instance.findTask(taskName);
        if (history != null) {
            final JSONObject params = buildBaseParams();
            try {
                params.put("task", history.taskName);
                params.put("test_id", history.testId);
                params.put("content_id", history.contentId);
                params.put("action", event);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (Logger.isDebugging()) {
                new StringBuilder().append(baseUrl).append("event?").append(params);
            }

            // The request is started from the main thread.
            final HttpParamsRequest httpRequest = new HttpParamsRequest(baseUrl + "event", HttpConnection.Method.GET, params);
            // A new main-looper handler is created for each call. The request starts when the main
            // thread runs the posted task.
            Handler handler = new Handler(AppFramework.getContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    httpRequest.executeAsync();
                }
            });
        }
    }

    private TaskContent findTask(String name) {
        return taskContents != null ? taskContents.get(name) : null;
    }

    private static JSONObject buildBaseParams() {
        JSONObject baseParams = new JSONObject();
        try {
            baseParams.put("app_id", RemoteConfig.getInteger(0, "libCommons", "AppID"));
            baseParams.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseParams;
    }

    private static JSONObject buildRequestParams() {
        JSONObject ret = buildBaseParams();
        try {
            ret.put("country", CountryManager.getInstance().getCountryCode());
            ret.put("version", AppVersionUtils.getVersionName());

            JSONArray capacity = new JSONArray();
            // Every element of the Tasks list must be a String, or the cast fails inside the loop.
            // An empty list leaves capacity out entirely.
            for (String str : (List<String>) (List) RemoteConfig.getList("libRtot", "Tasks")) {
                capacity.put(str);
            }
            if (capacity.length() > 0) {
                ret.put("capacity", capacity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void clearTasks() {
        taskContents.clear();
    }

}
