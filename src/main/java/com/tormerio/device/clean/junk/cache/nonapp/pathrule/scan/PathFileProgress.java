/*
 * Carries one delete step to the callback: index is 1-based, total is the list size, and file is
 * the entry just handled.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

public final class PathFileProgress {
    public int index;
    public int total;
    public HSPathFileCache file;

    public PathFileProgress(int index, int total, HSPathFileCache file) {
        this.index = index;
        this.total = total;
        this.file = file;
    }
}
