package com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

/**
 * One step of a common-rule task: index is 1-based and counted against total.
 */
public final class CleanProgress {
    public final int index;
    public final int total;
    public final HSCommonFileCache file;

    public CleanProgress(int index, int total, HSCommonFileCache file) {
        this.index = index;
        this.total = total;
        this.file = file;
    }
}
