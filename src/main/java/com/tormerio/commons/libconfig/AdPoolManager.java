package com.tormerio.commons.libconfig;

import android.content.Context;

import com.tormerio.app.framework.AppFramework;

/**
 * Remote configs of the maker's libraries (such as the junk clean library), each loaded from its
 * own address into one pool, by library name. One manager per application: a new application
 * gets a new one.
 */
public final class AdPoolManager {

    /**
     * A library whose config the pool holds, by name.
     */
    public interface Placement {
        String getName();
    }

    /**
     * Told on the pool's thread when a library's config load ends: onInitialized after the first
     * load (whether it brought a config or not), onRefresh after a later load that brought a
     * changed config.
     */
    public interface InitListener {
        void onInitialized();

        void onRefresh();
    }

    private static AdPoolManager instance;

    public final AdPool pool;

    private AdPoolManager(Context context) {
        pool = new AdPool(context);
    }

    public static synchronized AdPoolManager getInstance() {
        Context context = AppFramework.getContext();
        if (instance == null || instance.pool.context != context) {
            instance = new AdPoolManager(context);
        }
        return instance;
    }
}
