/*
 * Holds the shared state of one client-side clean task: the running flag, the Handler and listener
 * used to reach the client, and the task total. notifyFailed is the failure exit: it reports the
 * error once and then drops the client references.
 */
package com.tormerio.device.clean.accessibility.callback;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;

import com.tormerio.device.clean.accessibility.AccessibilityCleaner;

import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class CallbackDispatcher {
	// 任务状态
	public final AtomicBoolean running = new AtomicBoolean(false);
	// 回调客户端的Handler
	public Handler handler;
	// 任务信息
	public int total = 1;
	// 客户端需要的回调对象
	public AccessibilityCleaner.CleanListener callback;

	/**
	 * 通知失败信息，并重置所有状态
	 */
	public final void notifyFailed(final int errorCode, final String errMsg) {
		// compareAndSet lets only the first failure through; any later call finds running already
		// false and does nothing.
		if (running.compareAndSet(true, false)) {
			new StringBuilder("callBackOnFailed:").append(errorCode).append(" failedMsg:").append(errMsg);
			handler.post(new Runnable() {
				@Override
				public final void run() {
					if (callback != null) {
						callback.onError(errorCode, errMsg);
						// Clearing callback and handler after delivery means any later posted
						// callback finds callback null and stays silent.
						callback = null;
						handler = null;
					}
				}
			});
		}
	}
}
