package com.tormerio.device.monitor.usage;

import com.tormerio.device.common.HSAppInfo;

/**
 * One app's mobile data over a queried time range, as MobileUsageQueryTask reports it.
 */
public class HSAppMobileUsageInfo extends HSAppInfo {
    /**
     * Bytes of mobile data in the range.
     */
    public long mobileData = 0;
    public boolean isSystemApp = false;

    public HSAppMobileUsageInfo(String packageName) {
        super(packageName);
    }

    public final String getAppName() {
        return getLabel();
    }
}
