/*
 * Runnable that starts a clean job on the CleanTaskManager singleton. It claims the running flag
 * and stores the client listener and callback Handler. For types other than 3 it also loads the
 * package queue. It then creates the SettingTask for the type (ScanTask, ClearCacheTask or
 * DeepScanTask), posts onFinished, and starts the first package. Later packages are started by the
 * manager's message 1 handler, which repeats the per-package callback logic used here for types 1
 * and 2. Type 3 runs one task with no package, and that task's cancel or failure ends the job.
 */
package com.tormerio.device.clean.accessibility.task;

import android.os.Handler;

import com.tormerio.device.clean.accessibility.AccessibilityProcessListener;
import com.tormerio.device.clean.accessibility.task.base.SettingTask;
import com.tormerio.device.clean.accessibility.task.scan.ScanTask;
import com.tormerio.device.clean.accessibility.task.cache.ClearCacheTask;
import com.tormerio.device.clean.accessibility.task.deep.DeepScanTask;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;

/**
 * 启动清理任务
 */
public final class TaskStarter implements Runnable {
	final CleanTaskManager manager;

	final AccessibilityProcessListener listener;
	final int type;
	final List packages;
	final Handler handler;
	final int timeoutSeconds;

	public TaskStarter(CleanTaskManager manager, AccessibilityProcessListener listener, int type, List packages, int timeoutSeconds){
		this.manager = manager;
		// handler is always null here, so every callback goes through the Handler that
		// FileUtils.ensureHandler returns for null.
		this.handler = null;
		this.listener = listener;
		this.type = type;
		this.packages = packages;
		this.timeoutSeconds = timeoutSeconds;
	}
	
	@Override
	public final void run() {
		// A start while a job runs is refused with code 2 and the running job is left alone; the
		// refusal goes to the new listener, not to manager.callback.
		if (!manager.running.compareAndSet(false, true)) {
			FileUtils.ensureHandler(handler).post(new Runnable() {
				@Override
				public final void run() {
					if (listener != null) {
						try {
							listener.onError(2, "already running:" + type);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			return;
		}
		// callback and callbackHandler are set only after the flag is won, so a refused start
		// cannot overwrite the running job's listener.
		manager.callback = listener;
		manager.callbackHandler = FileUtils.ensureHandler(handler);
		// 非深度清理时需要包名列表
		if (type != 3) {
			// For types 1 and 2, a null or empty list ends the job at once with code 3, clearing
			// the flag just set the same way as every other end path.
			if (packages == null || packages.isEmpty()) {
				if (manager.running.compareAndSet(true, false)) {
					SettingLaunchpad.exit();
					manager.messageHandler.removeCallbacksAndMessages(null);
					manager.callbackHandler.post(new Runnable() {
						@Override
						public final void run() {
							if (manager.callback != null) {
								try {
									manager.callback.onError(3, "toProcessList is empty");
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
				return;
			}
			// The queue is reset so leftovers from an earlier job are dropped; total is the queue
			// size, e.g. 5 packages give progress 1/5 through 5/5.
			manager.pendingPackages.clear();
			manager.pendingPackages.addAll(packages);
			manager.total = manager.pendingPackages.size();
			manager.processedCount = 0;
		}
		manager.timeout = timeoutSeconds;
		switch (type) {
			// 扫描进程
			case 1:
				manager.task = new ScanTask();
				manager.task.setTimeoutSeconds(timeoutSeconds);
				// onFinished is posted as soon as the task is created, before any package is
				// processed; the job's end is signalled later by finish (onCancelled) or onError.
				if (manager.running.get()) {
					manager.callbackHandler.post(new Runnable() {
						@Override
						public final void run() {
							if (manager.callback != null) {
								try {
									manager.callback.onFinished();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				if (manager.running.get()) {
					// The list was checked non-empty above, so this normally starts the first
					// package; the empty branch mirrors the manager's message handler.
					if (manager.pendingPackages.isEmpty()) {
						// 队列中没有任务，这里向客户端通知成功。
						manager.finish();
					} else {
						final String s = manager.pendingPackages.get(0);
						// Incremented before start so the first package reports progress 1 of
						// total.
						manager.processedCount++;
						new StringBuilder("processedCount\uff1a").append(manager.processedCount).append("/").append(manager.total).append(" pkgName :-----------------").append(s);
						manager.task.start(s, new SettingTask.Callback() {
							private void advance(final String pkg) {
								final int processed = manager.processedCount;
								final int total = manager.total;
								if (manager.running.get()) {
									manager.callbackHandler.post(new Runnable() {
										@Override
										public final void run() {
											if (manager.callback != null) {
												try {
													manager.callback.onProgress(processed, total, pkg);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									});
								}
								// Removing the head and sending message 1 hands control to the
								// manager's handler, which starts the next package or calls
								// finish.
								manager.pendingPackages.remove(0);
								manager.messageHandler.sendEmptyMessage(1);
							}
							@Override
							public final void onCancelled() {
								advance(s);
							}

							@Override
							public final void onFailed(final int code, final String message) {
								new StringBuilder("code:").append(code).append(" failMsg:").append(message);
								switch (code) {
									// Code 6 skips only this package; any other code aborts the
									// job, at most once because of the compareAndSet.
									case 6:
										advance(s);
										break;
									default:
										if (manager.running.compareAndSet(true, false)) {
											// 任务执行失败
											SettingLaunchpad.exit();
											manager.messageHandler.removeCallbacksAndMessages(null);
											manager.callbackHandler.post(new Runnable() {
												@Override
												public final void run() {
													if (manager.callback != null) {
														try {
															manager.callback.onError(code, message);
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
										break;
								}
							}
						});
					}

				}
				break;
			// 清理缓存
			case 2:
				// Same flow as type 1, with ClearCacheTask doing the per-package work.
				manager.task = new ClearCacheTask();
				manager.task.setTimeoutSeconds(timeoutSeconds);
				if (manager.running.get()) {
					manager.callbackHandler.post(new Runnable() {
						@Override
						public final void run() {
							if (manager.callback != null) {
								try {
									manager.callback.onFinished();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				if (manager.running.get()) {
					if (manager.pendingPackages.isEmpty()) {
						// 队列中没有任务，这里向客户端通知成功。
						manager.finish();
					} else {
						// Same first-package start as type 1; the later packages go through the
						// manager's message 1 handler.
						final String s = manager.pendingPackages.get(0);
						manager.processedCount++;
						new StringBuilder("processedCount\uff1a").append(manager.processedCount).append("/").append(manager.total).append(" pkgName :-----------------").append(s);
						manager.task.start(s, new SettingTask.Callback() {
							private void advance(final String pkg) {
								final int processed = manager.processedCount;
								final int total = manager.total;
								if (manager.running.get()) {
									manager.callbackHandler.post(new Runnable() {
										@Override
										public final void run() {
											if (manager.callback != null) {
												try {
													manager.callback.onProgress(processed, total, pkg);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									});
								}
								manager.pendingPackages.remove(0);
								manager.messageHandler.sendEmptyMessage(1);
							}
							@Override
							public final void onCancelled() {
								advance(s);
							}

							@Override
							public final void onFailed(final int code, final String message) {
								new StringBuilder("code:").append(code).append(" failMsg:").append(message);
								switch (code) {
									case 6:
										advance(s);
										break;
									default:
										if (manager.running.compareAndSet(true, false)) {
											// 任务执行失败
											SettingLaunchpad.exit();
											manager.messageHandler.removeCallbacksAndMessages(null);
											manager.callbackHandler.post(new Runnable() {
												@Override
												public final void run() {
													if (manager.callback != null) {
														try {
															manager.callback.onError(code, message);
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
										break;
								}
							}
						});
					}

				}
				break;
			// 深度
			case 3:
				// Deep scan takes no package list, so pendingPackages, total and processedCount
				// keep whatever values an earlier job left.
				manager.task = new DeepScanTask();
				manager.task.setTimeoutSeconds(timeoutSeconds);
				if (manager.running.get()) {
					manager.callbackHandler.post(new Runnable() {
						@Override
						public final void run() {
							if (manager.callback != null) {
								try {
									manager.callback.onFinished();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				if (manager.running.get()) {
					// Started with a null package. onCancelled from this task completes the whole
					// job through finish, and every failure code aborts it; there is no code 6
					// skip here.
					manager.task.start(null, new SettingTask.Callback() {
						@Override
						public final void onCancelled() {
							manager.finish();
						}

						@Override
						public final void onFailed(final int code, final String message) {
							// The compareAndSet keeps this failure from being reported if a cancel
							// or another end path already cleared running.
							if (manager.running.compareAndSet(true, false)) {
								// 任务执行失败
								SettingLaunchpad.exit();
								manager.messageHandler.removeCallbacksAndMessages(null);
								manager.callbackHandler.post(new Runnable() {
									@Override
									public final void run() {
										if (manager.callback != null) {
											try {
												manager.callback.onError(code, message);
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
					});
				}
				break;
		}

	}
}
