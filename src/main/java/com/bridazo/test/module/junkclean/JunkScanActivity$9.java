package com.bridazo.test.module.junkclean;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.bridazo.test.module.junkclean.items.PathRuleJunkItem;

import java.util.List;

/**
 * Path rule scan callbacks. Every call retargets the memory counter, which includes the path cache
 * size.
 */
final class JunkScanActivity$9 implements com.tormerio.device.clean.junk.cache.nonapp.pathrule.a_2.a_3 {

    JunkScanActivity$9(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void a(int errorCode, String errorMessage) {
        activity.pathScanDone = true;
        activity.checkAllScansDone();
        activity.animateMemoryJunkSize();
    }

    @Override
    public final void a(HSPathFileCache pathFileCache) {
        activity.sizes.pathCacheSize += pathFileCache.a;
        activity.scheduleSizeAnimation(pathFileCache.b, false);
        activity.animateMemoryJunkSize();
    }

    @Override
    public final void a(List<HSPathFileCache> hsPathFileCaches, long totalSize) {
        activity.pathScanDone = true;
        // Replaces the per-item running sum with the reported total.
        activity.sizes.pathCacheSize = totalSize;
        for (HSPathFileCache hsPathFileCache : hsPathFileCaches) {
            // Entries whose a is 0 are left out of the list.
            if (hsPathFileCache.a > 0) {
                PathRuleJunkItem pathRuleJunkItem = new PathRuleJunkItem(hsPathFileCache);
                activity.junkItems.add(pathRuleJunkItem);
            }
        }
        activity.checkAllScansDone();
        activity.animateMemoryJunkSize();
    }
}
