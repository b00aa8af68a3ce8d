package com.tormerio.device.common.task;

import android.os.Binder;
import android.os.Handler;
import android.os.Process;

import com.tormerio.device.common.utils.FileUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs doInBackground on an executor and posts the pre-execute, progress, result and error
 * callbacks through the task's handler. The running flag allows one execution at a time, and
 * whichever path clears it first is the only one that reports.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    /**
     * Shared by every task and sized to the processor count by ExecutorFactory.
     */
    private static final ThreadPoolExecutor threadPool = ExecutorFactory.createDefaultPool();

    /**
     * Whether this task is currently running.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    private volatile Executor defaultExecutor = threadPool;
    private Handler handler;
    Callback<Progress, Result> callback;

    private FutureTask<Result> future;

    private BackgroundTask() {
    }

    /**
     * Constructor for the BackgroundTask class.
     *
     * @param callback Callback notified through the task's handler, may be null.
     */
    public BackgroundTask(Callback<Progress, Result> callback) {
        this.callback = callback;
        this.handler = FileUtils.ensureHandler(null);
    }

    /**
     * Executes this background task on the specified executor.
     *
     * @param exec   The executor that will run this task.
     * @param params The parameters that will be used by this task's {@code doInBackground()}
     *               method.
     * @return This background task.
     */
    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> executeOn(Executor exec,
            final Params ... params) {
        // Only one caller can move the flag from false to true. A second execute while the task is
        // running reports error type 2 instead.
        if (running.compareAndSet(false, true)) {
            if (running.get()) {
                handler.post(new PreExecuteRunnable(this));
            }

            Worker<Params, Result> worker = new Worker<Params, Result>() {
                @Override
                public Result call() {
                    // Lowers the worker thread's priority so the computation competes less with
                    // foreground threads.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                    final Result result = doInBackground(params);

                    // Sends any Binder commands still pending on this pool thread before it goes
                    // back to idling, so object references it holds are released.
                    Binder.flushPendingCommands();

                    // Clearing the flag here claims the result, so done() and cancel cannot report
                    // this run a second time.
                    if (running.compareAndSet(true, false)) {
                        handler.post(new PostExecuteRunnable(BackgroundTask.this, result));
                    }

                    return result;
                }
            };

            worker.params = params;

            future = new FutureTask<Result>(worker) {
                @Override
                protected final void done() {
                    try {
                        // done() runs after every finish: normal, exceptional or cancelled. The
                        // flag check keeps it from posting again once call() has posted the
                        // result.
                        final Result result = get();
                        if (running.compareAndSet(true, false)) {
                            handler.post(new PostExecuteRunnable(BackgroundTask.this, result));
                        }
                    } catch (Exception ex) {
                        notifyError(4, ex);
                    }
                }
            };

            try {
                exec.execute(future);
            } catch (Exception e) {
                // The executor rejected the task, or it failed for another reason.
                if (e instanceof RejectedExecutionException) {
                    notifyError(3, e);
                } else {
                    notifyError(4, e);
                }
            }
        } else {
            notifyError(2, new IllegalStateException("Cannot execute: the task is already running."));
        }

        return this;
    }

    /**
     * Posts the error only if the task was still marked running, and clears the flag, so each run
     * reports at most one result or error. Type codes are 1 for cancelled, 2 for already running,
     * 3 for rejected by the executor and 4 for any other failure.
     */
    private void notifyError(final int type, final Exception e) {
        if (running.compareAndSet(true, false)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (BackgroundTask.this.callback != null) {
                        BackgroundTask.this.callback.onError(type, e);
                    }
                }
            });
        }
    }

    /**
     * Override this method to perform a computation on a background thread.
     *
     * @return A result, defined by the subclass of this task.
     */
    protected abstract Result doInBackground(Params ... params);

    /**
     * Cancel the running task.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The error is reported before the future is cancelled. By the time done() runs the flag
        // is already clear, so no result is posted.
        notifyError(1, new Exception("Cancelled"));

        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * Executes this background task on the default shared executor.
     *
     * @param params The parameters that will be used by this task's {@code doInBackground()}
     *               method.
     * @return This background task.
     */
    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params ... params) {
        return executeOn(defaultExecutor, params);
    }

    /**
     * Publishes progress through the task's handler, which in turn invokes the
     * {@code onProgress()} method in a callback.
     *
     * @param values Values defined by the subclass.
     */
    @SafeVarargs
    public final void publishProgress(final Progress ... values) {
        // Nothing is posted when the task is not running or no values are given. Only the first
        // value reaches onProgress.
        if (running.get() && values.length != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (BackgroundTask.this.callback != null) {
                        BackgroundTask.this.callback.onProgress(values[ 0 ]);
                    }
                }
            });
        }
    }

    private static abstract class Worker<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    /**
     * Every method is called on the task's handler thread. onError receives one of the type codes
     * listed at notifyError.
     */
    public interface Callback<Progress, Result> {
        void onPreExecute();

        void onProgress(Progress progress);

        void onResult(Result result);

        void onError(int type, Exception e);
    }
}
