package com.tormerio.commons.analytics.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.tormerio.commons.config.RemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Flurry, on when the settings give its API key. Events that Flurry does not record (no session,
 * or no key) are cached in a file on {@link #handler}'s thread and sent when a session starts.
 */
public final class FlurryAnalytics {

    /** At most this many events wait in the cache; the oldest go first. */
    static final int MAX_CACHED_EVENTS = 100;

    public final Handler handler;
    private final Context context;
    private final boolean enabled;
    private final File cacheFile;
    private int sessions;

    public FlurryAnalytics(Context context) {
        this.context = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("FlurryAnalytics");
        thread.start();
        handler = new Handler(thread.getLooper());
        cacheFile = new File(this.context.getFilesDir(), "flurry_event_cache.json");
        String apiKey = RemoteConfig.getString("libCommons", "Analytics", "FlurryKey");
        enabled = !TextUtils.isEmpty(apiKey);
        if (enabled) {
            new FlurryAgent.Builder().build(this.context, apiKey);
        }
    }

    /** Sessions nest: Flurry's session runs from the first start to the matching last end. */
    public synchronized void startSession() {
        if (sessions++ == 0 && enabled) {
            FlurryAgent.onStartSession(context);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendCachedEvents();
                }
            });
        }
    }

    public synchronized void endSession() {
        if (sessions > 0 && --sessions == 0 && enabled) {
            FlurryAgent.onEndSession(context);
        }
    }

    /** Runs on {@link #handler}'s thread. */
    void cacheEvent(String eventId, Map<?, ?> params) {
        JSONArray events = readCache();
        JSONObject event = new JSONObject();
        try {
            event.put("id", eventId);
            event.put("params", new JSONObject(params));
        } catch (JSONException e) {
            return;
        }
        events.put(event);
        while (events.length() > MAX_CACHED_EVENTS) {
            events.remove(0);
        }
        writeCache(events);
    }

    private void sendCachedEvents() {
        JSONArray events = readCache();
        JSONArray left = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            Map<String, String> params = new HashMap<>();
            JSONObject values = event.optJSONObject("params");
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, values.optString(key));
            }
            if (!FlurryAgent.isSessionActive()
                    || FlurryAgent.logEvent(event.optString("id"), params) != FlurryEventRecordStatus.kFlurryEventRecorded) {
                left.put(event);
            }
        }
        writeCache(left);
    }

    private JSONArray readCache() {
        try {
            byte[] bytes = new byte[(int) cacheFile.length()];
            try (FileInputStream in = new FileInputStream(cacheFile)) {
                in.read(bytes);
            }
            return new JSONArray(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    private void writeCache(JSONArray events) {
        try (FileOutputStream out = new FileOutputStream(cacheFile)) {
            out.write(events.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
