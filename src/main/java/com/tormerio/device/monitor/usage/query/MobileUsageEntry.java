package com.tormerio.device.monitor.usage.query;

import com.tormerio.device.monitor.usage.HSAppMobileUsageInfo;

/**
 * Progress of a mobile usage query: the index-th of count apps.
 */
final class MobileUsageEntry {
    final int index;
    final int count;
    final HSAppMobileUsageInfo info;

    MobileUsageEntry(int index, int count, HSAppMobileUsageInfo info) {
        this.index = index;
        this.count = count;
        this.info = info;
    }
}
