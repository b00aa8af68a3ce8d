/*
 * Client-side entry point for usage monitoring, kept as a single instance through InstanceHolder.
 * Start requests and the mobile-usage total go as named ContentResolver.call methods to
 * AppUsageProvider, so they run wherever that provider lives, with arguments and results passed in
 * Bundles. Usage queries run locally instead: each builds a new session or query object, registers
 * the listener with a handler, and starts an asynchronous task whose callback wraps that object.
 * The AppFilter kept here is the one handed to app-usage query tasks.
 */
package com.tormerio.device.monitor.usage;

import android.os.Bundle;
import android.os.Handler;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.utils.FileUtils;
import com.tormerio.device.common.utils.ProviderUtils;
import com.tormerio.device.monitor.usage.query.AppUsageProvider;
import com.tormerio.device.monitor.usage.query.AppUsageQuery;
import com.tormerio.device.monitor.usage.query.AppUsageQuery$1;
import com.tormerio.device.monitor.usage.query.AppUsageQueryTask;
import com.tormerio.device.monitor.usage.query.MobileUsageCallback;
import com.tormerio.device.monitor.usage.query.MobileUsageQuerySession;
import com.tormerio.device.monitor.usage.query.MobileUsageQueryTask;

import java.util.List;

public final class AppUsageManager {

    /**
     * Callback for app-usage queries, registered together with the handler returned by
     * FileUtils.ensureHandler(null).
     */
    public interface AppUsageListener {
        void onFinished();

        void onAppUsage(List<HSAppUsageInfo> appUsageInfoList);
    }

    /**
     * Callback for mobile-usage queries, receiving per-app entries and a total byte count.
     */
    public interface MobileUsageListener {
        void onMobileUsage(List<HSAppMobileUsageInfo> appMobileUsageInfoList, long mobileBytes);
    }

    public interface CompletionListener {
        void onComplete();
    }

    /**
     * Shared by all app-usage queries: each query hands this same reference to its task, and
     * addAppFilter and removeAppFilter change it in place.
     */
    private AppFilter appFilter = new AppFilter();

    private AppUsageManager() {
    }

    /**
     * Sends startTime and endTime to the provider and reads the answer from the result Bundle
     * under the method name itself, GET_MOBILE_USAGE_TOTAL.
     */
    public static long getMobileUsageTotal(long start, long end) {
        Bundle inBundle = new Bundle();
        inBundle.putLong("startTime", start);
        inBundle.putLong("endTime", end);
        Bundle outBundle = AppFramework.getContext().getContentResolver().call(
                ProviderUtils.getContentUri(AppUsageProvider.class),
                "GET_MOBILE_USAGE_TOTAL",
                null,
                inBundle);
        return outBundle.getLong("GET_MOBILE_USAGE_TOTAL");
    }

    public final void addAppFilter(List<String> appFilter) {
        this.appFilter.add(appFilter);
    }

    public final void removeAppFilter(List<String> appFilter) {
        this.appFilter.remove(appFilter);
    }

    public final synchronized void startAppMonitor() {
        AppFramework.getContext().getContentResolver().call(
                ProviderUtils.getContentUri(AppUsageProvider.class),
                "START_APP_MONITOR",
                null,
                null
        );
    }

    public final synchronized void startMobileMonitor() {
        AppFramework.getContext().getContentResolver().call(
                ProviderUtils.getContentUri(AppUsageProvider.class),
                "START_MOBILE_MONITOR",
                null,
                null
        );
    }

    /**
     * Passes the day of the month and the byte threshold to the provider under the keys
     * startDateInMonth and thresholdBytes.
     */
    public final synchronized void startMobileThreshold(int startDateInMonth, long thresholdBytes) {
        Bundle inBundle = new Bundle();
        inBundle.putInt("startDateInMonth", startDateInMonth);
        inBundle.putLong("thresholdBytes", thresholdBytes);
        AppFramework.getContext().getContentResolver().call(
                ProviderUtils.getContentUri(AppUsageProvider.class),
                "START_MOBILE_THRESHOLD",
                null,
                inBundle
        );
    }

    public final synchronized void queryMobileUsage(long startTime, long endTime, MobileUsageListener mobileUsageListener, Handler handler) {
        startMobileUsageQuery(startTime, endTime, false, mobileUsageListener, handler);
    }

    public final synchronized void queryAllMobileUsage(MobileUsageListener mobileUsageListener, Handler handler) {
        // Covers all time by using 0 to Long.MAX_VALUE, and unlike queryMobileUsage it sets
        // backgroundOnly to true.
        startMobileUsageQuery(0L, Long.MAX_VALUE, true, mobileUsageListener, handler);
    }

    /**
     * Each call builds its own session, so listeners from separate calls are not merged. The task
     * is created and started only when running flips from false to true, and packageNames is left
     * null.
     */
    private synchronized void startMobileUsageQuery(long startTime, long endTime, boolean filterBackground, MobileUsageListener mobileUsageListener, Handler handler) {
        MobileUsageQuerySession session = new MobileUsageQuerySession();
        if (mobileUsageListener != null) {
            session.listeners.put(mobileUsageListener, FileUtils.ensureHandler(handler));
        }
        if (session.running.compareAndSet(false, true)) {
            session.task = new MobileUsageQueryTask(new MobileUsageCallback(session));
            MobileUsageQueryTask.QueryParams params = new MobileUsageQueryTask.QueryParams();
            params.packageNames = null;
            params.startTime = startTime;
            params.endTime = endTime;
            params.backgroundOnly = filterBackground;
            session.task.execute(new MobileUsageQueryTask.QueryParams[]{params});
        }
    }

    public final synchronized void queryAppUsage(AppUsageListener listener) {
        startAppUsageQuery(listener);
    }

    private synchronized void startAppUsageQuery(AppUsageListener listener) {
        AppUsageQuery query = new AppUsageQuery();
        if (listener != null) {
            // A null handler is passed, which leaves the choice of handler to
            // FileUtils.ensureHandler.
            query.listeners.put(listener, FileUtils.ensureHandler((Handler) null));
        }
        AppFilter filter = appFilter;
        // The task starts only if this call switches running from false to true; AppUsageQuery$1
        // wraps the query as the task's callback.
        if (query.running.compareAndSet(false, true)) {
            query.task = new AppUsageQueryTask(new AppUsageQuery$1(query));
            query.task.execute(new AppFilter[]{filter});
        }
    }

    /**
     * Holds the single manager, created when this holder class is first initialized, which the JVM
     * does on the first getInstance call.
     */
    public static final class InstanceHolder {
        private static final AppUsageManager instance = new AppUsageManager();

        public static AppUsageManager getInstance() {
            return instance;
        }
    }

}
