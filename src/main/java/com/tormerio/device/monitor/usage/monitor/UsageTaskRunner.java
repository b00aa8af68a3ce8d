/*
 * Runs one mobile-usage collection on a new thread and reports the result to the listeners
 * registered for it. start registers a listener with a handler and, if no run is going, launches
 * the work. The work reads the app list, keeps apps with mobile traffic, optionally computes
 * deltas, saves the usage and reports success. The running flag makes success, failure and cancel
 * mutually exclusive per run: whichever switches it from true to false posts the callbacks, and
 * the rest do nothing. Listeners are cleared after each outcome.
 */
package com.tormerio.device.monitor.usage.monitor;

import android.os.Handler;

import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.InstalledAppMonitor;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.FileUtils;
import com.tormerio.device.monitor.usage.TrafficStatsHelper;
import com.tormerio.device.monitor.usage.data.UsageDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UsageTaskRunner {
    /**
     * Each listener maps to the handler its callback is posted on; the map is cleared after every
     * outcome.
     */
    final Map<MonitorSession.Listener, Handler> callbacks = new ConcurrentHashMap<MonitorSession.Listener, Handler>();
    final List<BackgroundTask> pendingRequests = new CopyOnWriteArrayList<BackgroundTask>();
    final AtomicBoolean running = new AtomicBoolean(false);

    final void start(final MonitorSession.Listener listener, final UsageDatabase.TransactionOptions options) {
        // The listener is registered even when a run is already going, so it receives that run's
        // result.
        callbacks.put(listener, FileUtils.ensureHandler((Handler) null));
        new StringBuilder().append("isRunning:").append(running);
        if (running.compareAndSet(false, true)) {
            pendingRequests.clear();
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        long totalMobileUsage = 0L;
                        List<HSAppUsageInfo> apps = new ArrayList<>();
                        List<HSAppUsageInfo> loadedApps = InstalledAppMonitor.InstanceHolder.getInstance().getInstalledApps(HSAppUsageInfo.class, (AppFilter) null);
                        // An empty app list from InstalledAppMonitor reports success at once with
                        // an empty list and a total of 0, and nothing is saved.
                        if (loadedApps.size() == 0) {
                            notifySucceeded(apps, 0L);
                        } else {
                            TrafficStatsHelper.loadUidTrafficStats();
                            List<HSAppUsageInfo> appsToRecord = new ArrayList<>();
                            for (HSAppUsageInfo info : loadedApps) {
                                long mobileTraffic = TrafficStatsHelper.getPackageTrafficBytes(info.packageName);
                                if (mobileTraffic > 0L) {
                                    // The package's mobile traffic is stored in the wakeTime
                                    // field; only apps with traffic above zero are kept.
                                    info.wakeTime = mobileTraffic;
                                    // On the first launch the apps are still saved and reported,
                                    // but none are handed to computeMobileDelta.
                                    if (!options.firstLaunch) {
                                        appsToRecord.add(info);
                                    }
                                    apps.add(info);
                                }
                            }
                            new StringBuilder().append("load from XTguid succeed:").append(apps.size())
                                    .append(" usageExtraInfo.isFirstLaunch:").append(options.firstLaunch);
                            if (!options.firstLaunch && options.mobileEnabled) {
                                UsageDatabase.getInstance().computeMobileDelta(appsToRecord);
                            }
                            new StringBuilder().append("calTrafficData from db succeed:").append(appsToRecord.size());
                            // The total sums backgroundTime over every loaded app, not only the
                            // kept ones. It is the value MobileUsageCallback compares with its
                            // alert limit.
                            for (HSAppUsageInfo info : loadedApps) {
                                totalMobileUsage = info.backgroundTime + totalMobileUsage;
                            }
                            new StringBuilder().append("App Mobile Usage Monitor onSucceeded:").append(apps.size());
                            UsageDatabase.getInstance().saveMobileUsage(apps, options);
                            notifySucceeded(apps, totalMobileUsage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Code 4 marks a failure inside the run; cancel uses code 1.
                        notifyFailed(4, e.getMessage());
                        new StringBuilder().append("AppMobile UsageMonitor Exception:").append(e.getMessage());
                    }
                }
            }).start();
        }
    }

    final void notifySucceeded(final List<HSAppUsageInfo> apps, final long totalMobileUsage) {
        // Only the first outcome of a run gets past this check; each listener is captured by its
        // Runnable before the map is cleared.
        if (running.compareAndSet(true, false)) {
            for (final MonitorSession.Listener listener : callbacks.keySet()) {
                Handler handler = callbacks.get(listener);
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (listener != null) {
                            listener.onSucceeded(apps, totalMobileUsage);
                        }
                    }
                });
            }
            // reset calls cancel, whose notifyFailed finds running already false and does nothing,
            // so no error follows a success. Then the pending tasks are cancelled and the
            // listeners cleared.
            reset();
        }
    }

    final void notifyFailed(final int code, final String message) {
        if (running.compareAndSet(true, false)) {
            for (final MonitorSession.Listener listener : callbacks.keySet()) {
                Handler handler = callbacks.get(listener);
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (listener != null) {
                            listener.onError(code, message);
                        }
                    }
                });
            }
            reset();
        }
    }

    final void reset() {
        cancel();
        callbacks.clear();
    }

    public final void cancel() {
        // If a run is going, listeners get a "Cancelled" error and the map is cleared through
        // reset, which calls back into this method. That nested call finds running false and only
        // cancels pending tasks. The background thread itself is not stopped here.
        notifyFailed(1, "Cancelled");
        for (final BackgroundTask task : pendingRequests) {
            if (task != null) {
                try {
                    // Each cancel is wrapped so that one failing task does not stop the others.
                    task.cancel(true);
                } catch (final Exception e) {
                    new StringBuilder().append("err:").append(e.getMessage());
                }
            }
        }
        pendingRequests.clear();
    }
}
