/*
 * Orders HSAppDataCache entries by getUsageTime, largest first, for the sort in onResult.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.data.scan;

import com.tormerio.device.clean.junk.cache.app.nonsys.data.HSAppDataCache;

import java.util.Comparator;

final class SizeComparator implements Comparator {
    final private AppDataScanCallback owner;

    SizeComparator(AppDataScanCallback callback) {
        owner = callback;
    }

    public final int compare(Object app1, Object app2) {
        // The arguments are swapped: for values 5 and 9 this returns Long.compare(9, 5) = 1, so 9
        // sorts first.
        return Long.compare(((HSAppDataCache) app2).getUsageTime(), ((HSAppDataCache) app1).getUsageTime());
    }
}
