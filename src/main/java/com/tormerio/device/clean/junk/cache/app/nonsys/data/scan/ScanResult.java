/*
 * One scan progress report: the running item count and a batch of items, of which onProgress reads
 * the first.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.data.scan;

import com.tormerio.device.clean.junk.cache.app.nonsys.data.HSAppDataCache;

import java.util.List;

public final class ScanResult {
    public int count;
    public List<HSAppDataCache> items;

    public ScanResult(int aCount, List<HSAppDataCache> aCacheList) {
        count = aCount;
        items = aCacheList;
    }
}
