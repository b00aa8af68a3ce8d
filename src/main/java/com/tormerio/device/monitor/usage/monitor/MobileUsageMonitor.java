/*
 * Keeps one background monitor that collects per-app mobile data usage and checks it against a
 * user-set monthly limit. Start messages reach a private HandlerThread from startup, screen and
 * connectivity broadcasts and delayed rechecks. While monitoring is on and no earlier run is still
 * going, each message starts a new UsageTaskRunner whose result goes to a MobileUsageCallback,
 * which can call checkThreshold. The monitoring, screen and mobile flags are shared between the
 * broadcast receiver, the handler thread and callers. The switches, limit, cycle start day and
 * cycle start time live in the "AppUsageMonitor" local storage.
 */
package com.tormerio.device.monitor.usage.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.monitor.usage.AppUsageManager;
import com.tormerio.device.monitor.usage.TrafficStatsHelper;
import com.tormerio.device.monitor.usage.data.UsageDatabase;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MobileUsageMonitor {
    private HandlerThread thread;
    public Handler handler;

    /**
     * Set by sendStartMessage and cleared by stop, each through compareAndSet, so repeated starts
     * or stops queue and cancel only once.
     */
    public final AtomicBoolean monitoring = new AtomicBoolean(false);
    /**
     * mobileOnly and background are read at construction and updated by the broadcast receiver;
     * each queued message copies them into a TransactionOptions.
     */
    public boolean mobileOnly = false;
    public boolean background = false;
    UsageTaskRunner task;
    /**
     * True only until the first run is queued; that run is marked as the first launch, which in
     * UsageTaskRunner skips the delta computation.
     */
    boolean firstLaunch = true;

    private MobileUsageMonitor() {
        mobileOnly = TrafficStatsHelper.isMobileDataActive();
        background = !TrafficStatsHelper.isScreenOn2();
        final Handler.Callback messageCallback = new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                // Every message carries a TransactionOptions; the message code is not checked.
                final UsageDatabase.TransactionOptions options = (UsageDatabase.TransactionOptions) message.obj;
                if (MobileUsageMonitor.this.monitoring.get()) {
                    new StringBuilder().append("isMonitoring:").append(MobileUsageMonitor.this.monitoring).append(" isMobileOnly:").append(MobileUsageMonitor.this.mobileOnly).append(" isBackground:").append(MobileUsageMonitor.this.background);
                    boolean taskIsRunning = (MobileUsageMonitor.this.task != null && MobileUsageMonitor.this.task.running.get());
                    // A message that arrives while a run is still going is dropped rather than
                    // queued.
                    if (taskIsRunning) {
                        return true;
                    }
                    MobileUsageMonitor.this.task = new UsageTaskRunner();
                    MobileUsageCallback callback = new MobileUsageCallback(MobileUsageMonitor.this, options);
                    // The flag is copied into the options before it is cleared, so only the first
                    // run of this instance sees firstLaunch true.
                    options.firstLaunch = MobileUsageMonitor.this.firstLaunch;
                    MobileUsageMonitor.this.firstLaunch = false;
                    MobileUsageMonitor.this.task.start(callback, options);
                }
                return true;
            }
        };

        if (this.thread == null) {
            this.thread = new HandlerThread(this.getClass().getName());
        }
        // handler is created only together with starting the thread; other methods check it for
        // null before use.
        if (!this.thread.isAlive()) {
            this.thread.start();
            this.handler = new Handler(this.thread.getLooper(), messageCallback);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("android.intent.action.ACTION_SHUTDOWN");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        AppFramework.getContext().registerReceiver(screenReceiver, filter);
        // The stored switch defaults to true, so monitoring starts unless stop has stored false.
        boolean enableMonitor = LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").getBoolean("MobileUsage_Monitor_Enable", true);
        if (enableMonitor) {
            this.sendStartMessage();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Run on a separate thread so the constructor does not wait for it.
                TrafficStatsHelper.refreshSystemTrafficSupport();
            }
        }).start();
    }

    public static final class InstanceHolder {
        /**
         * Built on the first call to getInstance, when the JVM initializes this holder class; that
         * initialization is thread-safe, so only one monitor is constructed.
         */
        private static final MobileUsageMonitor INSTANCE = new MobileUsageMonitor();
        public static MobileUsageMonitor getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            new StringBuilder("broadcastReceiver--------->:").append(intent.getAction())
                    .append(" isMonitoring:").append(MobileUsageMonitor.this.monitoring).append(" isMobileOnly:").append(MobileUsageMonitor.this.mobileOnly);
            if (MobileUsageMonitor.this.monitoring.get() && MobileUsageMonitor.this.handler != null) {
                // The message is queued before the switch below updates the flags, so the run for
                // this event uses the state from before it: a SCREEN_OFF broadcast still queues a
                // run with background false.
                MobileUsageMonitor.this.handler.sendMessage(MobileUsageMonitor.this.handler.obtainMessage(100, new UsageDatabase.TransactionOptions(MobileUsageMonitor.this.background, MobileUsageMonitor.this.mobileOnly)));
            }
            final String action = intent.getAction();
            switch (action) {
                case "android.intent.action.SCREEN_ON":
                case "android.intent.action.USER_PRESENT": {
                    background = false;
                    break;
                }
                case "android.intent.action.SCREEN_OFF": {
                    background = true;
                    break;
                }
                case "android.net.conn.CONNECTIVITY_CHANGE": {
                    mobileOnly = TrafficStatsHelper.isMobileDataActive();
                    break;
                }
                // Shutdown still triggers the run queued above but changes no flag.
                case "android.intent.action.ACTION_SHUTDOWN": {
                    break;
                }
            }

        }
    };

    /**
     * Returns midnight of the most recent cycle start day not after now, with the day clamped to
     * the month's length. On the 10th with start day 15, this month's 15th is in the future, so
     * the previous month's 15th is used. On 10 March with start day 31, 31 March is in the future
     * and February gives min(31, 28) = 28.
     */
    private static long getMonthStartMillis(int startDateInMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(startDateInMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(startDateInMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        return calendar.getTimeInMillis();
    }

    private synchronized void saveThresholdStartTime(long startTime) {
        LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").putLong("MobileDataThresholdStartTime", startTime);
    }

// -------------------------------------------------------------------------------------------
// Shared Preference
// -------------------------------------------------------------------------------------------

    private static void setMonitorEnabled(boolean enabled) {
        LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").putBoolean("MobileUsage_Monitor_Enable", enabled);
    }

    private static void setThresholdEnabled(boolean enabled) {
        LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").putBoolean("MobileUsage_Threshold_Enable", enabled);
    }

    private synchronized long getThresholdBytes() {
        return LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").getLong("MobileDataThresholdBytes", 0L);
    }

    private synchronized long getThresholdStartTime() {
        return LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").getLong("MobileDataThresholdStartTime", -1L);
    }

    private synchronized int getThresholdDateInMonth() {
        return LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").getInt("MobileDataThresholdDateInMonth", -1);
    }

    /**
     * Only the change from not monitoring to monitoring queues a message; if handler is null the
     * flag is still set but nothing is queued.
     */
    private synchronized void sendStartMessage() {
        if (this.monitoring.compareAndSet(false, true) && this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(100, new UsageDatabase.TransactionOptions(background, mobileOnly)));
        }
    }

    private synchronized void cancelTasks() {
        if (handler != null) {
            // Drops every queued message, including delayed one-minute rechecks.
            handler.removeCallbacksAndMessages(null);
        }
        if (task != null) {
            // Cancelling a running task reports a "Cancelled" error to its listener before the
            // task is discarded.
            task.cancel();
            task = null;
        }
    }

    /**
     * Stores the enabled switch even when already monitoring, then queues a run only if monitoring
     * was off.
     */
    public final synchronized void start2() {
        setMonitorEnabled(true);
        sendStartMessage();
    }
    public final synchronized void stop() {
        // Only a running monitor is stopped, and the disabled switch is stored only in that case,
        // so calling stop when already stopped leaves storage unchanged.
        if (monitoring.compareAndSet(true, false)) {
            cancelTasks();
            setMonitorEnabled(false);
        }
    }

// -------------------------------------------------------------------------------------------
// Threshold
// -------------------------------------------------------------------------------------------

    public final synchronized void setThreshold(int startDateInMonth, long thresholdBytes) {
        // Stores the cycle start day and limit, resets the cycle start time to the current cycle's
        // start, enables the check and makes sure monitoring runs. The stored limit is compared
        // with usage counted from that start time.
        LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").putInt("MobileDataThresholdDateInMonth", startDateInMonth);
        LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").putLong("MobileDataThresholdBytes", thresholdBytes);
        saveThresholdStartTime(getMonthStartMillis(startDateInMonth));
        setThresholdEnabled(true);

        start2();
    }

    /**
     * A new value is read by the next MobileUsageCallback; start2 makes sure runs are being
     * queued.
     */
    public final void setDataStealEnabled(final boolean enabled) {
        LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").putBoolean("MobileUsage_Data_Steal_Enable", enabled);
        start2();
    }

    /**
     * With the day set to -1 and the limit to 0, checkThreshold's positive-value test fails and
     * nothing is checked until setThreshold is called again.
     */
    public final synchronized void clearThreshold() {
        LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").putLong("MobileDataThresholdBytes", 0L);
        LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").putInt("MobileDataThresholdDateInMonth", -1);
        LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").putInt("MobileDataThresholdStartTime", -1);
        setThresholdEnabled(false);
    }

    /**
     * Called from MobileUsageCallback after a run. Usage is counted from the later of the stored
     * cycle start time and the current cycle start. After an alert, that stored time is moved to
     * the next cycle start, which lies in the future, so no further alert fires until that day.
     */
    final synchronized void checkThreshold() {
        final int startDateInMonth = getThresholdDateInMonth();
        final long thresholdBytesByUser = getThresholdBytes();
        new StringBuilder().append("checkThreshold.startDateInMonth:").append(startDateInMonth).append(" thresholdBytes:").append(thresholdBytesByUser);
        if (startDateInMonth > 0 && thresholdBytesByUser > 0) {
            final long monthStartMillis = getMonthStartMillis(startDateInMonth);
            final long startTime = Math.max(getThresholdStartTime(), monthStartMillis);
            new StringBuilder().append("checkThreshold.curStartTime:").append(startTime).append(" now:").append(System.currentTimeMillis());
            // False while the stored start time is a future cycle start set by an earlier alert.
            if (startTime < System.currentTimeMillis()) {
                final long totalMobileUsageBytes = AppUsageManager.InstanceHolder.getInstance().getMobileUsageTotal(startTime, System.currentTimeMillis());
                new StringBuilder().append("checkThreshold.mobileUsageSize:").append(totalMobileUsageBytes).append(" thresholdBytes:").append(thresholdBytesByUser);
                if (totalMobileUsageBytes >= thresholdBytesByUser) {
                    Intent intent = new Intent("com.tormerio.device.monitor.usage.MOBILE_DATA_THRESHOLD");
                    intent.putExtra("threshold", totalMobileUsageBytes);
                    intent.setPackage(AppFramework.getContext().getPackageName());
                    AppFramework.getContext().sendBroadcast(intent);

                    // Computes the next cycle start: this month's start day at midnight, or the
                    // same day next month if that moment has passed. Example: start day 5 and
                    // today the 20th gives the 5th of next month.
                    final Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.DAY_OF_MONTH, Math.min(startDateInMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                        calendar.add(Calendar.MONTH, 1);
                        calendar.set(Calendar.DAY_OF_MONTH, Math.min(startDateInMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    }
                    saveThresholdStartTime(calendar.getTimeInMillis());
                } else {
                    final long thresholdBytesByHF = RemoteConfig.getInt(10, new String[]{"Application", "Modules", "ThievesAndMonitor", "DataMonitor", "HighFrequencyAbsoluteValueMB"}) * 1024L * 1024L;
                    // Near-limit test: the remote value in MB, default 10, gives 10 × 1024 × 1024
                    // = 10485760 bytes. A user limit above that uses 90% of the limit, so 1 GiB
                    // gives about 966 million bytes; otherwise the remote value itself is used.
                    final long thresholdCriticalValue = thresholdBytesByUser > thresholdBytesByHF ? (long) (thresholdBytesByUser * 0.9F) : thresholdBytesByHF;
                    new StringBuilder().append("checkThreshold.highFrequencyAbsoluteValueMB:").append(thresholdBytesByHF).append(" thresholdBytesByUser:").append(thresholdBytesByUser).append(" thresholdCriticalValue:").append(thresholdCriticalValue);
                    if (totalMobileUsageBytes >= thresholdCriticalValue) {
                        // the configured frequency is read, but the next check is always one minute later
                        RemoteConfig.getInt(60, new String[]{"Application", "Modules", "ThievesAndMonitor", "DataMonitor", "DetectFrequencySecond"});
                        // The queued message goes through the usual handler path, so it starts a
                        // run only if monitoring is on and no run is going. That run's callback
                        // then calls checkThreshold again.
                        handler.sendMessageDelayed(handler.obtainMessage(100, new UsageDatabase.TransactionOptions(background, mobileOnly)), 60000L);
                    }
                }
            }
        }
    }
}
