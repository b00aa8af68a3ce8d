/*
 * Death recipient that, once linked to a binder, calls the connector's resetConnection when that
 * binder dies, which marks the connector disconnected and notifies all of its listeners.
 */
package com.tormerio.device.clean.security;

import android.os.IBinder;

/**
 * 远程安全服务连接的死亡监控
 */
final class BinderDeathWatcher implements IBinder.DeathRecipient {

    final SecurityEngineConnector connector;

    /**
     * 构造一个{@link BinderDeathWatcher}对象。
     * 
     * @param connector
     *            安全引擎连接器
     */
    BinderDeathWatcher(SecurityEngineConnector connector) {
        this.connector = connector;
    }

    /**
     * Binder死亡后，重置和远程安全引擎之间的连接
     */
    @Override
    public void binderDied() {
        connector.resetConnection();
    }

}
