package com.tormerio.device.monitor.usage.query;

import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.monitor.usage.AppUsageManager;

import java.util.List;

/**
 * Callback of an AppUsageQuery's task: hands the scored running apps to the query's listeners.
 */
public final class AppUsageQuery$1 implements BackgroundTask.Callback {
    final AppUsageQuery query;

    public AppUsageQuery$1(AppUsageQuery query) {
        this.query = query;
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final void onProgress(Object progress) {
    }

    @Override
    public final void onResult(Object result) {
        final List<HSAppUsageInfo> appUsageList = (List<HSAppUsageInfo>) result;
        if (query.running.compareAndSet(true, false)) {
            for (final AppUsageManager.AppUsageListener listener : query.listeners.keySet()) {
                query.listeners.get(listener).post(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onAppUsage(appUsageList);
                    }
                });
            }
            query.cancel();
        }
    }

    @Override
    public final void onError(int code, Exception e) {
        query.notifyFailure(code, e.getMessage());
    }
}
