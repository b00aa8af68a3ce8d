/*
 * Runs one cleaning job at a time on the client side. startAction creates a CallbackDispatcher
 * holding the caller's listener, a handler from FileUtils.ensureHandler and the action value. It
 * then asks the shared ServiceConnector for a connection, and a ServiceStartListener carries the
 * job on from there. cancel reports failure code 1 to the current dispatcher and queues a
 * ReleaseListener on the same connector.
 */
package com.tormerio.device.clean.accessibility;

import android.os.Handler;

import com.tormerio.device.clean.accessibility.callback.AlreadyRunningNotifier;
import com.tormerio.device.clean.accessibility.callback.CallbackDispatcher;
import com.tormerio.device.clean.accessibility.callback.ReleaseListener;
import com.tormerio.device.clean.accessibility.callback.ServiceStartListener;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;

public final class AccessibilityCleaner {

    /**
     * The current job, or null when none has started or after cancel; startAction replaces it only
     * when it is null or no longer running.
     */
    CallbackDispatcher task;

    private AccessibilityCleaner() {
    }

    public final void cancel() {
        if (task != null) {
            CallbackDispatcher dispatcher = task;
            dispatcher.notifyFailed(1, "Canceled");
            ServiceConnector.ConnectorHolder.getInstance().addListener(new ReleaseListener(dispatcher));
            task = null;
        }
    }

    public final void startAction(final int cleanAction, final List<String> needCleaningApps, final CleanListener callback) {
        new StringBuilder("start action:").append(cleanAction)
            .append(" list size =  ")
            .append(needCleaningApps == null ? 0 : needCleaningApps.size());
        // A second start while the current dispatcher is running is refused: the caller gets
        // ERROR_TASK_ALREADY_RUNNING on the handler, along with the running job's action value,
        // and the running job is left untouched.
        if (task != null && task.running.get()) {

            final CallbackDispatcher current = task;
            FileUtils.ensureHandler((Handler) null).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(CleanListener.ERROR_TASK_ALREADY_RUNNING,
                            "Accessibility Task is Running:" + current.total);
                    }

                }
            });
        } else {
            task = new CallbackDispatcher();
            CallbackDispatcher dispatcher = task;
            if (!dispatcher.running.compareAndSet(false, true)) {
                FileUtils.ensureHandler((Handler) null).post(new AlreadyRunningNotifier(dispatcher, callback));
            } else {
                dispatcher.callback = callback;
                dispatcher.handler = FileUtils.ensureHandler((Handler) null);
                dispatcher.total = cleanAction;
                // Action 3 may run with a null or empty list; any other action needs at least one
                // package. Otherwise failure code 3 is reported and no connection is requested, so
                // startAction(1, emptyList, l) fails here.
                if (cleanAction != 3 && (needCleaningApps == null || needCleaningApps.isEmpty())) {
                    dispatcher.notifyFailed(3, "toCleanList is empty");
                } else {
                    // The holder is filled only after the listener is built, so
                    // ServiceStartListener can reach its own instance through the holder it
                    // receives.
                    ServiceConnector.ListenerHolder holder = new ServiceConnector.ListenerHolder();
                    ServiceConnector.ConnectorHolder.getInstance().addListener(holder.listener = new ServiceStartListener(dispatcher, needCleaningApps, holder));
                }
            }
        }
    }

    public final void start(List<String> needCleaningApps, CleanListener callback) {
        startAction(1, needCleaningApps, callback);
    }

    public static final class CleanerHolder {
        private static final AccessibilityCleaner instance = new AccessibilityCleaner();

        public static AccessibilityCleaner getInstance() {
            return instance;
        }
    }

    public interface CleanListener {

        /**
         * 清理正常结束
         */
        void onFinished();

        void onProgress(int index, int total, String packageName);

        void onError(int code, String errorInfo);

        /**
         * 清理被取消
         */
        void onCancelled();

        int ERROR_TASK_ALREADY_RUNNING = 2;
    }
}
