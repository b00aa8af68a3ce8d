/*
 * Receives the result of the memory clean started by startCleaning, and acts only on completion.
 * onFinished marks the activity's scan as done so a later onStart can show the result. It also
 * records in CpuContentProvider that a clean happened in this session, that its result is valid,
 * and when it ended.
 */
package com.bridazo.test.module.cpucooler;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleanManager;

import java.util.List;

final class CpuCooldownActivity$1 implements MemoryCleanManager.ItemCleanCallback {
    final CpuCooldownActivity activity;

    CpuCooldownActivity$1(CpuCooldownActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
    }

    @Override
    public final void onFinished(List<HSAppMemory> removedList, long size) {
        activity.isScanFinished = true;
        CpuContentProvider.setHasCleanedInSession(true);
        CpuContentProvider.setCleanResultValidInSession(true);
        CpuContentProvider.setLastCleanedTime(System.currentTimeMillis());
    }

    @Override
    public final void onItemCleaned(HSAppMemory item) {
    }

    @Override
    public final void onStart() {
    }
}
