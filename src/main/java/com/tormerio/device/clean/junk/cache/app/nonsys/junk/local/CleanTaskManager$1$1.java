/*
 * Comparator used before results are reported: it compares two HSAppJunkCache entries by
 * getUsageTime with the arguments swapped, so an entry with 500 comes before one with 20.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

import java.util.Comparator;

final class CleanTaskManager$1$1 implements Comparator {
    final CleanTaskManager$1 outer;

    CleanTaskManager$1$1(CleanTaskManager$1 this$1) {
        this.outer = this$1;
    }

    // Sorts largest first
    @Override
    public final int compare(Object obj, Object obj2) {
        return Long.compare(((HSAppJunkCache) obj2).getUsageTime(), ((HSAppJunkCache) obj).getUsageTime());
    }
}
