/*
 * Resets the connector to disconnected, which notifies its listeners, when the Binder it is linked
 * to dies.
 */
package com.tormerio.device.clean.accessibility;

import android.os.IBinder;

final class ConnectionDeathRecipient implements IBinder.DeathRecipient {

    private final ServiceConnector connector;

    ConnectionDeathRecipient(ServiceConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void binderDied() {
        connector.reset();
    }
}
