/*
 * Resets the connector when the linked binder dies, so listeners hear onServiceDisconnected and
 * the next addListener binds again.
 */
package com.tormerio.device.clean.memory;

import android.os.IBinder;

final class ServiceDeathRecipient implements IBinder.DeathRecipient {

    final MemoryServiceConnector connector;

    ServiceDeathRecipient(MemoryServiceConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void binderDied() {

        connector.reset();
    }

}
