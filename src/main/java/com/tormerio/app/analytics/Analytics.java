/*
 * Forwards analytics calls from the app to AnalyticsProvider through ServiceMessenger, using the
 * same method-name strings the provider dispatches on. Event logging is queued on one background
 * thread, so the caller never waits on the cross-process call. Start, stop and the Flurry session
 * calls run synchronously on the caller's thread. The key-value and no-parameter variants both end
 * in logEventWithParams.
 */
package com.tormerio.app.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.ServiceMessenger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class Analytics {

    private static Handler handler;

    static {
        // A single background thread is created once at class load. Events posted to it are sent
        // in the order they were logged.
        final HandlerThread thread = new HandlerThread("framework.Analytics", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static void start() {
        ServiceMessenger.call(MessageTarget.getUri(AppFramework.getContext()), "METHOD_START", null);
    }

    public static void logEvent(String eventId) {
        logEventWithParams(eventId, new HashMap<String, String>());
    }

    public static void logEventWithParams(final String eventId, final Map<String, String> params) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_EVENT_ID", eventId);
                // This cast throws ClassCastException on the background thread if the caller's map
                // is not Serializable. The HashMap built by the other overloads is Serializable.
                bundle.putSerializable("EXTRA_EVENT_VALUE", (Serializable) params);
                ServiceMessenger.call(MessageTarget.getUri(AppFramework.getContext()), "METHOD_LOG_EVENT", bundle);
            }
        });
    }

    public static void logEventWithKeyValues(String eventId, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        int loopCount = keyValues.length;
        // Pairs are read as key then value, so an odd trailing element has no value and is
        // ignored. Example: ("a","1","b") gives loopCount 2 and params {a=1}. A repeated key keeps
        // its last value, and a null array fails at length.
        if (keyValues.length % 2 != 0) {
            loopCount--;
        }

        int i = 0;
        while (i < loopCount) {
            String key = keyValues[i++];
            String value = keyValues[i++];
            params.put(key, value);
        }

        logEventWithParams(eventId, params);
    }

    public static void stop() {
        ServiceMessenger.call(MessageTarget.getUri(AppFramework.getContext()), "METHOD_STOP", null);
    }

    public static void logAppsFlyerEvent(final String eventId, final Map<String, Object> params) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_EVENT_ID", eventId);
                bundle.putSerializable("EXTRA_EVENT_VALUE", (Serializable) params);
                ServiceMessenger.call(MessageTarget.getUri(AppFramework.getContext()), "METHOD_LOG_APPFLYER_EVENT", bundle);
            }
        });
    }

    public static void startFlurry() {
        ServiceMessenger.call(MessageTarget.getUri(AppFramework.getContext()), "METHOD_START_FLURRY", null);
    }

    public static void stopFlurry() {
        ServiceMessenger.call(MessageTarget.getUri(AppFramework.getContext()), "METHOD_STOP_FLURRY", null);
    }

}
