/*
 * Connection listener that starts the remote clean task when the service connects, passing the
 * dispatcher's total, the package list and a fixed 5-second timeout. The remote process listener
 * it registers relays progress and completion to the client through the dispatcher's Handler while
 * running is set. On error, cancel, remote exception or disconnect, it ends the dispatcher's state
 * and unregisters holder.listener from the connector.
 */
package com.tormerio.device.clean.accessibility.callback;

import com.tormerio.device.clean.accessibility.AccessibilityProcessListener;
import com.tormerio.device.clean.accessibility.AccessibilityServiceRemote;
import com.tormerio.device.clean.accessibility.ServiceConnector;

import java.util.List;

/**
 * 当连接时都会执行一次，代表一次清理任务开始了
 */
public final class ServiceStartListener implements ServiceConnector.ConnectionListener {

	final CallbackDispatcher dispatcher;
	// 包名列表
	final List packages;
	// 超时时长
	final int timeout = 5;

	final ServiceConnector.ListenerHolder holder;

	public ServiceStartListener(CallbackDispatcher dispatcher, List packages, ServiceConnector.ListenerHolder holder) {
		this.dispatcher = dispatcher;
		this.packages = packages;
		this.holder = holder;
	}

	@Override
	public final void onDisconnected() {
		dispatcher.notifyFailed(8, "Service Disconnected");
		ServiceConnector.ConnectorHolder.getInstance().removeListener(holder.listener);
	}

	@Override
	public final void onConnected(AccessibilityServiceRemote service) {
		// Nothing is started if the dispatcher is no longer running, for example because it failed
		// before the connection arrived.
		if (dispatcher.running.get()) {
			try {
				service.startTask(dispatcher.total, packages, timeout, new AccessibilityProcessListener.ProcessListenerStub() {
					@Override
					public final void onFinished() {
						CallbackDispatcher dispatcher = ServiceStartListener.this.dispatcher;
						// onFinished does not clear running, so progress can still follow it; only
						// cancel or error end the task here.
						if (dispatcher.running.get()) {
							dispatcher.handler.post(new Runnable() {
								@Override
								public final void run() {
									if (dispatcher.callback != null) {
										dispatcher.callback.onFinished();
									}
								}
							});
						}
					}

					@Override
					public final void onProgress(int current, int total, String pkgName) {
						CallbackDispatcher dispatcher = ServiceStartListener.this.dispatcher;
						// running is checked before posting so progress that arrives after the
						// task ended is dropped.
						if (dispatcher.running.get()) {
							dispatcher.handler.post(new Runnable() {
								@Override
								public final void run() {
									if (dispatcher.callback != null) {
										dispatcher.callback.onProgress(current, total, pkgName);
									}
								}
							});
						}
					}

					@Override
					public final void onError(int errorCode, String errMsg) {
						final CallbackDispatcher dispatcher = ServiceStartListener.this.dispatcher;
						dispatcher.notifyFailed(errorCode, errMsg);
						ServiceConnector.ConnectorHolder.getInstance().removeListener(ServiceStartListener.this.holder.listener);
					}

					@Override
					public final void onCancelled() {
						final CallbackDispatcher dispatcher = ServiceStartListener.this.dispatcher;
						// Cancel is reported at most once, but the connector listener is removed
						// whether or not this call won the compareAndSet.
						if (dispatcher.running.compareAndSet(true, false)) {
							dispatcher.handler.post(new Runnable() {
								@Override
								public final void run() {
									if (dispatcher.callback != null) {
										dispatcher.callback.onCancelled();
										dispatcher.callback = null;
										dispatcher.handler = null;
									}
								}
							});
						}
						ServiceConnector.ConnectorHolder.getInstance().removeListener(ServiceStartListener.this.holder.listener);
					}
				});
			} catch (Exception e) {
				// Any failure to start the remote task is reported as code 4, and the listener is
				// unregistered as on the other end paths.
				dispatcher.notifyFailed(4, "RemoteException:" + e.getMessage());
				ServiceConnector.ConnectorHolder.getInstance().removeListener(holder.listener);
			}
		}
	}
}
