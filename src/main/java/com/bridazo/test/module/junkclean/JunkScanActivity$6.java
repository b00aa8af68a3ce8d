/*
 * Callback of the memory clean. Each cleaned item adds its size to sizes.memorySize and queues its
 * package name for the scan text; onFinished replaces that running sum with the reported total and
 * lists items of positive size; onError only marks the scan done. Every path refreshes the memory
 * row animation.
 */
package com.bridazo.test.module.junkclean;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.module.junkclean.items.MemoryJunkItem;

import java.util.List;

final class JunkScanActivity$6 implements com.tormerio.device.clean.memory.MemoryCleanManager.ItemCleanCallback {

    JunkScanActivity$6(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void onFinished(List<HSAppMemory> hsAppMemories, long totalCleanedSize) {
        activity.memoryScanDone = true;
        // The reported total overwrites the per-item running sum rather than adding to it.
        activity.sizes.memorySize = totalCleanedSize;
        for (HSAppMemory hsAppMemory : hsAppMemories) {
            if (hsAppMemory.getSize() > 0) {
                MemoryJunkItem memoryJunkItem = new MemoryJunkItem(hsAppMemory);
                activity.junkItems.add(memoryJunkItem);
            }
        }
        // memoryScanDone is set before these calls, so the memory animation uses its 1500 ms
        // duration.
        activity.checkAllScansDone();
        activity.animateMemoryJunkSize();
    }

    @Override
    public final void onItemCleaned(HSAppMemory cacheItem) {
        activity.sizes.memorySize += cacheItem.getSize();

        activity.scheduleSizeAnimation(cacheItem.packageName, false);

        activity.animateMemoryJunkSize();
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        activity.memoryScanDone = true;
        activity.checkAllScansDone();
        activity.animateMemoryJunkSize();
    }
}
