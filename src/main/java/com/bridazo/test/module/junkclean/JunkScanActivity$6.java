package com.bridazo.test.module.junkclean;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.module.junkclean.items.MemoryJunkItem;

import java.util.List;

final class JunkScanActivity$6 implements com.tormerio.device.clean.memory.a_2.a_3 {

    JunkScanActivity$6(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void a(List<HSAppMemory> hsAppMemories, long totalCleanedSize) {
        activity.memoryScanDone = true;
        // Replaces the running sum built by per-item callbacks with the reported total.
        activity.sizes.memorySize = totalCleanedSize;
        for (HSAppMemory hsAppMemory : hsAppMemories) {
            // Entries whose i() is 0 are left out of the list.
            if (hsAppMemory.i() > 0) {
                MemoryJunkItem memoryJunkItem = new MemoryJunkItem(hsAppMemory);
                activity.junkItems.add(memoryJunkItem);
            }
        }
        activity.checkAllScansDone();
        activity.animateMemoryJunkSize();
    }

    @Override
    public final void a(HSAppMemory cacheItem) {
        activity.sizes.memorySize += cacheItem.i();

        // The field i is queued for the package-name ticker.
        activity.scheduleSizeAnimation(cacheItem.i, false);

        activity.animateMemoryJunkSize();
    }

    @Override
    public final void a() {

    }

    @Override
    public final void a(int errorCode, String errorMessage) {
        activity.memoryScanDone = true;
        activity.checkAllScansDone();
        activity.animateMemoryJunkSize();
    }
}
