package com.tormerio.device.clean.junk.cache.nonapp.pathrule.client;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager;

/**
 * Passes one file found to a ScanListener on its handler.
 */
final class FileFoundRunnable implements Runnable {
    final PathFileCacheDispatcher dispatcher;
    final PathFileCacheManager.ScanListener listener;
    final int id;
    final HSPathFileCache file;

    FileFoundRunnable(PathFileCacheDispatcher dispatcher, PathFileCacheManager.ScanListener listener, int id, HSPathFileCache file) {
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.id = id;
        this.file = file;
    }

    @Override
    public final void run() {
        listener.onFileFound(file);
    }
}
