/*
 * Listener of the common-file scan, which startScan runs for the apk extension. Found files that
 * pass the junk checks add to sizes.commonCacheSize and junkItems, queue their path for the scan
 * text and refresh the APK size animation; onComplete and onFinished both mark the scan done.
 */
package com.bridazo.test.module.junkclean;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.bridazo.test.module.junkclean.items.ApkJunkItem;

final class JunkScanActivity$7 implements com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonFileCacheManager.ScanListener {

    JunkScanActivity$7(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void onComplete() {
        // Both end callbacks set commonScanDone before animateApkJunkSize, so that call drops
        // pending runs and animates at once with the icon flash.
        activity.commonScanDone = true;
        activity.checkAllScansDone();
        activity.animateApkJunkSize();
    }

    @Override
    public final void onFinished(long totalSize) {
        activity.commonScanDone = true;
        activity.checkAllScansDone();

        activity.animateApkJunkSize();
    }

    @Override
    public final void onFileFound(HSCommonFileCache cache) {
        ApkJunkItem apkJunkItem = new ApkJunkItem(cache);
        // An item is counted only when apkInfo exists, isJunk holds and size is above 0.
        if (apkJunkItem.apkInfo != null) {
            if (apkJunkItem.apkInfo.isJunk) {
                if (cache.size > 0) {
                    activity.sizes.commonCacheSize += cache.size;

                    activity.junkItems.add(apkJunkItem);

                    activity.scheduleSizeAnimation(cache.path, false);

                    activity.animateApkJunkSize();
                }
            }
        }
    }
}
