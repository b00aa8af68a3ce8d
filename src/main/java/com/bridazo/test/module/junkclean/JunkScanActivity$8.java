/*
 * Listener of the app junk task. onItemCleaned adds each cache's getUsageTime() value to
 * sizes.appJunkSize and queues its package name; onCleanFinished replaces that sum with the
 * reported total and groups the caches into AppJunkItem entries before adding them to junkItems.
 * Errors only mark the task done. Every callback refreshes the memory row animation, whose total
 * includes appJunkSize.
 */
package com.bridazo.test.module.junkclean;

import android.text.TextUtils;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.bridazo.test.module.junkclean.items.AppJunkItem;

import java.util.ArrayList;
import java.util.List;

final class JunkScanActivity$8 implements com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner.ItemCleanListener {

    JunkScanActivity$8(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void onItemCleaned(HSAppJunkCache cleanedItem) {
        activity.sizes.appJunkSize += cleanedItem.getUsageTime();
        activity.scheduleSizeAnimation(cleanedItem.packageName, false);
        activity.animateMemoryJunkSize();
    }

    @Override
    public final void onCleanError(int errorCode, String errorMessage) {
        activity.appJunkScanDone = true;
        activity.checkAllScansDone();
        activity.animateMemoryJunkSize();
    }

    @Override
    public final void onCleanFinished(List<HSAppJunkCache> cleanedItems, long totalCleanedSize) {
        activity.appJunkScanDone = true;
        activity.sizes.appJunkSize = totalCleanedSize;
        List<AppJunkItem> appJunkItems = new ArrayList<>();
        // Caches with the same owner merge into one item. Two caches with equal package and type
        // for an installed app give one item holding both. Entries whose size is 0 are skipped.
        for (HSAppJunkCache hsAppJunkCache : cleanedItems) {
            if (hsAppJunkCache.getUsageTime() > 0) {
                boolean merged = false;
                // Each cache is compared with every item built so far: its packageName against the
                // item's getName(), and for installed items also its type against the item's
                // getPackageName(). The loop does not stop at a match, so every matching item
                // receives the cache.
                for (AppJunkItem appJunkItem : appJunkItems) {
                    if (appJunkItem.isInstalled()) {
                        if (TextUtils.equals(hsAppJunkCache.packageName, appJunkItem.getName())
                                && TextUtils.equals(hsAppJunkCache.type, appJunkItem.getPackageName())) {
                            merged = true;
                            appJunkItem.addCache(hsAppJunkCache);
                        }
                    } else {
                        if (TextUtils.equals(hsAppJunkCache.packageName, appJunkItem.getName())) {
                            merged = true;
                            appJunkItem.addCache(hsAppJunkCache);
                        }
                    }
                }
                // Only a cache that matched no item starts a new one, so the first cache of each
                // group creates it.
                if (!merged) {
                    AppJunkItem appJunkItem = new AppJunkItem(hsAppJunkCache);
                    appJunkItems.add(appJunkItem);
                }
            }
        }
        // Items reach junkItems only here, after grouping, and before checkAllScansDone may hand
        // that list on.
        activity.junkItems.addAll(appJunkItems);

        activity.checkAllScansDone();
        activity.animateMemoryJunkSize();
    }
}
