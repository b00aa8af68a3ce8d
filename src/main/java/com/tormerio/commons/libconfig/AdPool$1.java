package com.tormerio.commons.libconfig;

/**
 * Posted when there is no library to load a config for: the load counts as ended at once.
 */
public final class AdPool$1 implements Runnable {
    final AdPool pool;
    final AdPoolManager.InitListener listener;

    public AdPool$1(AdPool pool, AdPoolManager.InitListener listener) {
        this.pool = pool;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onInitialized();
    }
}
