/*
 * Value object that CacheDeleteTask publishes for each processed entry: the count so far starting
 * at 1, the total number of entries, and the entry itself.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

public final class ProgressInfo {
    public HSAppJunkCache cache;
    public int index;
    public int total;

    public ProgressInfo(int i, int t, HSAppJunkCache c) {
        this.index = i;
        this.total = t;
        this.cache = c;
    }
}
