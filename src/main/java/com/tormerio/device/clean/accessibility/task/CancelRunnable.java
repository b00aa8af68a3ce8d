/*
 * Runnable that cancels the manager's job: it tells the current SettingTask to complete with code
 * 1, then, if the manager was running, exits the settings screen, drops queued messages, reports
 * error 1 "Canceled" to the client and clears the task.
 */
package com.tormerio.device.clean.accessibility.task;

/**
 * 取消清理任务
 */
public final class CancelRunnable implements Runnable {
	final CleanTaskManager manager;

	public CancelRunnable(CleanTaskManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		// The task is told to complete even if running was already false.
		if (manager.task != null) {
			manager.task.complete(1, "Canceled");
		}
		if (manager.running.compareAndSet(true, false)) {
			SettingLaunchpad.exit();
			// Removing queued messages keeps a pending message 1 from starting another package
			// after the cancel.
			manager.messageHandler.removeCallbacksAndMessages(null);
			manager.callbackHandler.post(new Runnable() {
				@Override
				public final void run() {
					if (manager.callback != null) {
						try {
							manager.callback.onError(1, "Canceled");
							manager.callbackHandler = null;
							manager.callback = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			manager.task = null;
		}
	}
}
