/*
 * Connection listener used to cancel a task: once the remote service connects it asks the service
 * to cancel, then unregisters itself; on disconnect it only unregisters.
 */
package com.tormerio.device.clean.accessibility.callback;

import com.tormerio.device.clean.accessibility.AccessibilityServiceRemote;
import com.tormerio.device.clean.accessibility.ServiceConnector;

/**
 * 服务连接上之后取消清理任务
 */
public final class ReleaseListener implements ServiceConnector.ConnectionListener {
	final CallbackDispatcher dispatcher;
	
	public ReleaseListener(CallbackDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public final void onDisconnected() {
		ServiceConnector.ConnectorHolder.getInstance().removeListener(this);
	}

	@Override
	public final void onConnected(AccessibilityServiceRemote service) {
		// A failure to cancel is printed and ignored, so the listener is still removed below.
		try {
			service.cancelTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ServiceConnector.ConnectorHolder.getInstance().removeListener(this);
	}
}
