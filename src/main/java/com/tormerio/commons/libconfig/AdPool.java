package com.tormerio.commons.libconfig;

import android.content.Context;

import com.tormerio.commons.http.HttpRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The libraries' configs, each the map read from that library's config file (YAML), by library
 * name, and the config request running for each.
 */
public final class AdPool {

    public final Context context;

    /**
     * Each library's config, by name.
     */
    public final Map<String, Object> yaml = new ConcurrentHashMap<>();

    /**
     * The config request of each library, by name; a new request cancels the one before.
     */
    public final Map<String, HttpRequest> requests = new ConcurrentHashMap<>();

    /**
     * Libraries whose first load has ended.
     */
    private final Set<String> initialized = Collections.synchronizedSet(new HashSet<String>());

    AdPool(Context context) {
        this.context = context;
    }

    public void updateConfig(AdPoolManager.Placement placement, Map config) {
        yaml.put(placement.getName(), config);
    }

    /**
     * onInitialized once per library, then onRefresh when a load changed the config.
     */
    void notifyLoadEnded(AdPoolManager.Placement placement, boolean changed, AdPoolManager.InitListener listener) {
        if (listener == null) {
            return;
        }
        if (initialized.add(placement.getName())) {
            listener.onInitialized();
        } else if (changed) {
            listener.onRefresh();
        }
    }
}
