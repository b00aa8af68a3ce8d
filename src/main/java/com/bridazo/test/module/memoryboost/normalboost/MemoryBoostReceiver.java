/*
 * Keeps the memory-boost session state in step with the app's session start and end broadcasts,
 * writing everything through MemoryBoostProvider.
 */
package com.bridazo.test.module.memoryboost.normalboost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This BroadcastReceiver gets called on session start/end to handle the LocalStorage data for Memory Boost features
 */
public class MemoryBoostReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("hs.app.session.SESSION_START".equals(intent.getAction())) {
            MemoryBoostProvider.setMemoryRealCleanInCurrentSession(false);

            MemoryBoostManager.refresh();

            // Records the size read after the refresh as this session's size before any clean.
            MemoryBoostProvider.setMemorySizeBeforeClean(MemoryBoostManager.getMemorySize());
        } else if ("hs.app.session.SESSION_END".equals(intent.getAction())) {
            // The flag is read before it is cleared below, so the end time is stamped only for
            // sessions in which a real clean happened.
            if (MemoryBoostProvider.isMemoryRealCleanInCurrentSession()) {
                MemoryBoostProvider.setMemoryRealCleanSessionEndTime();
            }
            MemoryBoostProvider.setMemoryRealCleanInCurrentSession(false);
            MemoryBoostProvider.setMemoryCleanValidInCurrentSession(false);
        }
    }
}
