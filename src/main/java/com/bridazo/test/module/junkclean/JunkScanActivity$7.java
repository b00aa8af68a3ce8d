package com.bridazo.test.module.junkclean;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.bridazo.test.module.junkclean.items.ApkJunkItem;

/**
 * Apk file scan callbacks. Both finishing methods set commonScanDone and ignore totalSize, so
 * commonCacheSize stays the per-item sum.
 */
final class JunkScanActivity$7 implements com.tormerio.device.clean.junk.cache.nonapp.commonrule.a_2.b_2 {

    JunkScanActivity$7(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void a() {
        activity.commonScanDone = true;
        activity.checkAllScansDone();
        activity.animateApkJunkSize();
    }

    @Override
    public final void a(long totalSize) {
        activity.commonScanDone = true;
        activity.checkAllScansDone();

        activity.animateApkJunkSize();
    }

    @Override
    public final void a(HSCommonFileCache cache) {
        ApkJunkItem apkJunkItem = new ApkJunkItem(cache);
        // An item is counted only when apkInfo exists, isJunk holds and a is above 0.
        if (apkJunkItem.apkInfo != null) {
            if (apkJunkItem.apkInfo.isJunk) {
                if (cache.a > 0) {
                    activity.sizes.commonCacheSize += cache.a;

                    activity.junkItems.add(apkJunkItem);

                    activity.scheduleSizeAnimation(cache.c, false);

                    activity.animateApkJunkSize();
                }
            }
        }
    }
}
