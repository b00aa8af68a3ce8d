/*
 * Listener of the path-rule scan. Each found file adds to sizes.pathCacheSize and queues its path
 * for the scan text; onFinished replaces that sum with the reported total and lists entries of
 * positive size; onStatus only marks the scan done. Every callback refreshes the memory row
 * animation, whose total includes pathCacheSize.
 */
package com.bridazo.test.module.junkclean;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.bridazo.test.module.junkclean.items.PathRuleJunkItem;

import java.util.List;

final class JunkScanActivity$9 implements com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager.ScanListener {

    JunkScanActivity$9(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void onStatus(int errorCode, String errorMessage) {
        // A status report is handled as the end of this scan, so it alone lets checkAllScansDone
        // complete.
        activity.pathScanDone = true;
        activity.checkAllScansDone();
        activity.animateMemoryJunkSize();
    }

    @Override
    public final void onFileFound(HSPathFileCache pathFileCache) {
        activity.sizes.pathCacheSize += pathFileCache.size;
        activity.scheduleSizeAnimation(pathFileCache.path, false);
        activity.animateMemoryJunkSize();
    }

    @Override
    public final void onFinished(List<HSPathFileCache> hsPathFileCaches, long totalSize) {
        activity.pathScanDone = true;
        // The reported total overwrites the running sum built by onFileFound.
        activity.sizes.pathCacheSize = totalSize;
        for (HSPathFileCache hsPathFileCache : hsPathFileCaches) {
            // Entries whose size is 0 are left out of the list.
            if (hsPathFileCache.size > 0) {
                PathRuleJunkItem pathRuleJunkItem = new PathRuleJunkItem(hsPathFileCache);
                activity.junkItems.add(pathRuleJunkItem);
            }
        }
        activity.checkAllScansDone();
        activity.animateMemoryJunkSize();
    }
}
