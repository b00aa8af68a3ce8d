/*
 * Turns a download's fractional progress into whole steps on ModuleUpdater's progress scale during
 * the config download. Only positive increments are passed on; with total 14, a fraction of 0.5
 * adds 7 steps and a repeated 0.5 adds none.
 */
package com.cyroza.engine.update;

import com.cyroza.engine.net.DownloadListener;

final class ConfigProgressListener implements DownloadListener {
    final ModuleUpdater owner;
    final int total;
    private int previous = 0;

    ConfigProgressListener(ModuleUpdater moduleUpdater, int i) {
        this.owner = moduleUpdater;
        this.total = i;
    }

    @Override
    public final void onProgress(float f) {
        int i = (int) (this.total * f);
        int i2 = i - this.previous;
        if (i2 > 0) {
            this.owner.advanceProgress(i2);
            this.previous = i;
        }
    }
}
