/*
 * Forwards binder death to JunkServiceManager.handleDisconnect, which resets state to 0 and tells
 * every listener it disconnected.
 */
package com.tormerio.device.clean.junk.service;

import android.os.IBinder;

final class ServiceDeathRecipient implements IBinder.DeathRecipient {

    final JunkServiceManager manager;

    ServiceDeathRecipient(JunkServiceManager manager1) {
        manager = manager1;
    }

    @Override
    public final void binderDied() {
        this.manager.handleDisconnect();
    }
}
