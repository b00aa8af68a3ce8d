/*
 * Reapplies a placement's configuration. It first refreshes the preload decision, then gives the
 * controller's loader a new PoolConfig built from config.poolConfig, on whichever thread runs this
 * task.
 */
package com.bravoria.preload;

import com.bravoria.adloader.AdLoader;

public final class ConfigRefreshTask implements Runnable {
    final AdPlacementController controller;
    final PreloadConfig config;

    public ConfigRefreshTask(AdPlacementController controller, PreloadConfig config) {
        this.controller = controller;
        this.config = config;
    }

    @Override
    public final void run() {
        controller.refreshPreloadState();
        AdLoader loader = controller.getLoader();
        PreloadConfig.PoolConfig pool = config.poolConfig;
        loader.config = new PreloadConfig.PoolConfig(pool);
    }
}
