/*
 * Orders HSPathFileCache entries by size, largest first, for ScanCallback.onResult.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

import java.util.Comparator;

/**
 * 对扫描的缓存文件目录按照文件大小排序
 */
final class SizeComparator implements Comparator {

    final ScanCallback callback;

    SizeComparator(ScanCallback scancallback) {
        callback = scancallback;
    }

    @Override
    public final int compare(Object o, Object o1) {
        final HSPathFileCache p1 = (HSPathFileCache) o;
        final HSPathFileCache p2 = (HSPathFileCache) o1;
        // The arguments are swapped to reverse the order: with sizes 5 and 9 this returns a
        // positive value, so 9 sorts first.
        return Long.compare(p2.size, p1.size);
    }

}
