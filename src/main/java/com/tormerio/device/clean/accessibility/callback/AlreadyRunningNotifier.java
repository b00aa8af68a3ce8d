/*
 * Runnable that tells a client its start request was refused because a clean task is already in
 * progress, reporting error code 2 with the dispatcher's current total in the message.
 */
package com.tormerio.device.clean.accessibility.callback;

import com.tormerio.device.clean.accessibility.AccessibilityCleaner;

/**
 * 客户端已经在执行这个任务时需要通知客户端
 */
public final class AlreadyRunningNotifier implements Runnable {
	final CallbackDispatcher dispatcher;
	final AccessibilityCleaner.CleanListener listener;

	public AlreadyRunningNotifier(CallbackDispatcher dispatcher, AccessibilityCleaner.CleanListener listener) {
		this.dispatcher = dispatcher;
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onError(2, "already running:" + dispatcher.total);
	}
}
