package com.tormerio.device.clean.junk.cache.nonapp.pathrule.client;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

/**
 * Posted for each file the service deleted. The session's CleanCallback hears only the end, so
 * the file is not passed on.
 */
final class ProgressRunnable implements Runnable {
    final PathFileCacheSession session;
    final int index;
    final int total;
    final HSPathFileCache file;

    ProgressRunnable(PathFileCacheSession session, int index, int total, HSPathFileCache file) {
        this.session = session;
        this.index = index;
        this.total = total;
        this.file = file;
    }

    @Override
    public final void run() {
    }
}
