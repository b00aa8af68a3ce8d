package com.tormerio.device.monitor.usage.query;

import com.tormerio.device.common.HSAppUsageInfo;

/**
 * Progress of an app usage query: the index-th of count apps, with its scores filled in.
 */
final class AppUsageEntry {
    final int index;
    final int count;
    final HSAppUsageInfo info;

    AppUsageEntry(int index, int count, HSAppUsageInfo info) {
        this.index = index;
        this.count = count;
        this.info = info;
    }
}
