/*
 * Process-wide singleton that drives a clean job one package at a time. TaskStarter fills
 * pendingPackages, sets callback and callbackHandler and starts the first package. Each
 * SettingTask callback then reports progress, removes the head package and sends message 1, whose
 * handler either starts the new head package or calls finish when the queue is empty.
 * Accessibility window events are forwarded on the main looper to the current task, and an
 * accessibility error ends the job. Every end path clears running with compareAndSet, so these
 * paths give the client at most one terminal callback.
 */
package com.tormerio.device.clean.accessibility.task;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.accessibility.AccessibilityEvent;

import com.tormerio.device.accessibility.service.AccEventDispatcher;
import com.tormerio.device.clean.accessibility.AccessibilityProcessListener;
import com.tormerio.device.clean.accessibility.task.base.SettingTask;
import com.tormerio.devicemonitor.accessibility.HSAccessibilityService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 清理任务。
 * 单例，通过 InstanceHolder 获取实例。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class CleanTaskManager {
	// 任务状态
	final AtomicBoolean running = new AtomicBoolean(false);
	// 清理设置中真正工作的任务
	public SettingTask task;
	// 任务信息
	volatile int total;
	/**
	 * The head element is the package being processed; it is removed only after that package's
	 * task reports back.
	 */
	final List<String> pendingPackages = new CopyOnWriteArrayList<String>();
	/**
	 * Count of packages started, incremented before each start, so the third of five packages
	 * reports progress 3/5.
	 */
	volatile int processedCount = 0;
	/**
	 * Set by TaskStarter; the task itself gets the value through setTimeoutSeconds.
	 */
	int timeout = 5;
	// 客户端需要的回调对象
	AccessibilityProcessListener callback;
	// 通知回调用的Handler
	Handler callbackHandler;

	private final Object lock = new Object();

	/**
	 * 内部消息队列，逐个处理待处理的包。
	 */
	// 通知处理下一个包的消息
	public Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message msg) {
			// Only message 1 (process the next package) is handled; every message is reported as
			// consumed by returning true.
			switch (msg.what) {
				case 1:
					if (running.get()) {
						if (pendingPackages.isEmpty()) {
							// 队列中没有任务，这里向客户端通知成功。
							finish();
						} else {
							final String s = pendingPackages.get(0);
							// Incremented before start so the progress reported for this package
							// includes it.
							processedCount++;
							new StringBuilder("processedCount\uff1a").append(processedCount).append("/").append(total).append(" pkgName :-----------------").append(s);
							task.start(s, new SettingTask.Callback() {
								private void advance(final String pkg) {
									final int processed = processedCount;
									final int total = CleanTaskManager.this.total;
									if (running.get()) {
										callbackHandler.post(new Runnable() {
											@Override
											public final void run() {
												if (callback != null) {
													try {
														callback.onProgress(processed, total, pkg);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										});
									}
									// The head is removed after progress is posted, and sending
									// message 1 instead of recursing starts the next package on a
									// later looper turn.
									pendingPackages.remove(0);
									messageHandler.sendEmptyMessage(1);
								}
								@Override
								public final void onCancelled() {
									advance(s);
								}

								@Override
								public final void onFailed(final int code, final String message) {
									new StringBuilder("code:").append(code).append(" failMsg:").append(message);
									// Code 6 is a per-package failure: that package is skipped and
									// the queue continues. Any other code aborts the whole job.
									switch (code) {
										case 6:
											advance(s);
											break;
										default:
											if (running.compareAndSet(true, false)) {
												// 任务执行失败
												SettingLaunchpad.exit();
												messageHandler.removeCallbacksAndMessages(null);
												callbackHandler.post(new Runnable() {
													@Override
													public final void run() {
														if (callback != null) {
															try {
																callback.onError(code, message);
																callbackHandler = null;
																callback = null;
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												});
												task = null;
											}
											break;
									}
								}
							});
						}
					}
					break;
			}
			return true;
		}
	});

	/**
	 * 结束任务，通知客户端并重置状态
	 */
	final void finish() {
		// finish reports the end of the job through onCancelled; onFinished was already posted by
		// TaskStarter when the task was created.
		if (running.compareAndSet(true, false)) {
			SettingLaunchpad.exit();
			// Clearing queued messages keeps a pending message 1 from starting another package
			// after the job ended.
			messageHandler.removeCallbacksAndMessages(null);
			callbackHandler.post(new Runnable() {
				@Override
				public final void run() {
					if (callback != null) {
						try {
							callback.onCancelled();
							callbackHandler = null;
							callback = null;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			task = null;
		}
	}

	// -------------------------------------------------------------- 无障碍事件监听

	{
		// The instance initializer registers with the accessibility dispatcher once, when the
		// singleton is built.
		AccEventDispatcher.InstanceHolder.getInstance().addListener(new AccEventDispatcher.AccEventCallback() {

			@Override
			public final void onAccessibilityEvent(AccessibilityEvent event) {
				// Only window content and state changes are forwarded. They are posted to the main
				// looper, so the task sees them in order with the queue messages.
				if (event != null && (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED || event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)) {
					final CleanTaskManager manager = CleanTaskManager.this;
					final HSAccessibilityService service = HSAccessibilityService.getInstance();
					manager.messageHandler.post(new Runnable() {
						@Override
						public final void run() {
							// task is read again at run time because the job may have ended
							// between posting and running.
							if (manager.task != null) {
								manager.task.onAccessibilityEvent(service, event);
							}
						}
					});
				}
			}

			@Override
			public final void onInterrupt() {
			}

			@Override
			public final void onError(final int errorCode, final String errMsg) {
				// An accessibility error ends the job with code 4, and the original code and
				// message go into the text.
				if (running.compareAndSet(true, false)) {
					// 任务执行失败
					SettingLaunchpad.exit();
					messageHandler.removeCallbacksAndMessages(null);
					callbackHandler.post(new Runnable() {
						@Override
						public final void run() {
							if (callback != null) {
								try {
									callback.onError(4, "Accessibility unavailable:" + errMsg + " code:" + errorCode);
									callbackHandler = null;
									callback = null;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					task = null;
				}
			}
		});
	}

	// -------------------------------------------------------------- 实例持有者

	/**
	 * CleanTaskManager的实例持有者
	 */
	public static final class InstanceHolder {
		/**
		 * Created when InstanceHolder is first loaded, that is on the first getInstance call.
		 */
		private static final CleanTaskManager INSTANCE = new CleanTaskManager();

		public static CleanTaskManager getInstance() {
			return INSTANCE;
		}
	}


	private CleanTaskManager() {

	}
}
