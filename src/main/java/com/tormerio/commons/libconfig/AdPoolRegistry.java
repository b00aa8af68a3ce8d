package com.tormerio.commons.libconfig;

import android.content.Context;

import com.tormerio.app.framework.AppFramework;

/**
 * Holds the libraries' launch records. One per application: a new application gets a new one.
 */
public final class AdPoolRegistry {

    private static AdPoolRegistry instance;

    private final Context context;
    public final AdCache adCache;

    private AdPoolRegistry(Context context) {
        this.context = context;
        adCache = new AdCache(context);
    }

    public static synchronized AdPoolRegistry getInstance() {
        Context context = AppFramework.getContext();
        if (instance == null || instance.context != context) {
            instance = new AdPoolRegistry(context);
        }
        return instance;
    }
}
