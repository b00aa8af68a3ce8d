/*
 * One-shot service listener that asks the connected service to cancel the list clean and then
 * unregisters itself. On disconnect it only unregisters. An exception from the cancel call is
 * printed and still leads to removal.
 */
package com.tormerio.device.clean.memory.dispatch;

import com.tormerio.device.clean.memory.CleanService;
import com.tormerio.device.clean.memory.MemoryServiceConnector;

public final class CallbackRelay$2 implements MemoryServiceConnector.ServiceListener {
    final CallbackRelay relay;

    public CallbackRelay$2(CallbackRelay callbackRelay) {
        this.relay = callbackRelay;
    }

    @Override
    public final void onServiceDisconnected() {
        MemoryServiceConnector.InstanceHolder.getInstance().removeListener(this);
    }

    @Override
    public final void onServiceConnected(CleanService cleanService) {
        try {
            cleanService.cancelListClean();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removal follows the cancel attempt whether or not it threw.
        MemoryServiceConnector.InstanceHolder.getInstance().removeListener(this);
    }
}
