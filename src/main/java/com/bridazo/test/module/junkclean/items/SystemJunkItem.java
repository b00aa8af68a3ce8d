/*
 * Adapts one system app cache to JunkItem under the type SYSTEM_JUNK, taking name and label from
 * the cache.
 */
package com.bridazo.test.module.junkclean.items;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

public final class SystemJunkItem extends JunkItem {
    public HSAppSysCache sysCache;

    public SystemJunkItem(HSAppSysCache cache) {
        this.sysCache = cache;
    }

    @Override
    public final String getName() {
        return this.sysCache.packageName;
    }

    @Override
    public final String getDescription() {
        return this.sysCache.getLabel();
    }

    @Override
    public final String getType() {
        return "SYSTEM_JUNK";
    }

    @Override
    public final long getSize() {
        // The size reported is the cache's getUsageTime() value, read on each call.
        return this.sysCache.getUsageTime();
    }
}
