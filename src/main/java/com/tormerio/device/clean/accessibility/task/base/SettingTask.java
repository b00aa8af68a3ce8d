/*
 * Runs one automated Settings task: start opens Settings for a target package through
 * SettingLaunchpad, arms a timeout and stores the callback, then the subclass drives its NodeStep
 * list from accessibility events. A run ends through complete, which reports onFailed, or cancel,
 * which reports onCancelled; both clear pending timeout messages and use the running flag so only
 * the first of them reaches the callback.
 */
package com.tormerio.device.clean.accessibility.task.base;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.accessibility.AccessibilityEvent;

import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 此类用于实现任意自动设置项的查找、点击动作。
 * 可以简化一般任务的制定过程，只需关注各个step的节点操作即可。
 */

public abstract class SettingTask {
    private final AtomicBoolean launched = new AtomicBoolean(false);
    private final AtomicBoolean finishing = new AtomicBoolean(false);
    public final AtomicBoolean running = new AtomicBoolean(false);
    public String targetPackage;
    public Callback callback;
    /**
     * Main-looper handler: message 1 is the run timeout, message 2 the wait for Settings to
     * appear; both end the run through complete.
     */
    public Handler timeoutHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    complete(6, "Time Out");
                    break;
                case 2:
                    complete(5, "Can't open setting,is locked?");
                    break;
            }
            return true;
        }
    });
    public List<NodeStep> steps;
    public int timeoutSeconds = 5;
    private volatile boolean stopped;

    public SettingTask() {
        launched.set(false);
        steps = createSteps();
    }

    public abstract List<NodeStep> createSteps();

    public void setTimeoutSeconds(int timeout) {

        // Values of 3 or less fall back to 5 seconds, so 3 gives 5 while 4 gives 4; the value is
        // read only by the next start.
        if (timeout > 3) {
            timeoutSeconds = timeout;
        } else {
            timeoutSeconds = 5;
        }
    }

    public final void complete(int reason, String reasonString) {
        timeoutHandler.removeCallbacksAndMessages(null);
        // The compare-and-set lets only one caller of complete or cancel reach the callback;
        // clearing the callback afterwards drops the reference once the run is over.
        if (running.compareAndSet(true, false) && callback != null) {
            try {
                callback.onFailed(reason, reasonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback = null;
        }
    }

    public abstract void onAccessibilityEvent(AccessibilityService service, final AccessibilityEvent event);

    public synchronized void start(String targetPackage, final Callback callback) {
        // A second start while running leaves the current run untouched and reports onFailed(2)
        // from a posted Runnable instead.
        if (!running.compareAndSet(false, true)) {
            FileUtils.ensureHandler((Handler) null).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        try {
                            callback.onFailed(2, "already running");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return;
        }

        stopped = false;
        this.callback = callback;
        this.targetPackage = targetPackage;
        // Steps are rebuilt so each run begins with fresh results and attempt counts.
        this.steps = createSteps();
        SettingLaunchpad.launch(targetPackage);
        // 重新设置超时
        timeoutHandler.removeCallbacksAndMessages(null);
        // Removing older messages first keeps a stale timeout from an earlier run from ending this
        // one.
        timeoutHandler.sendEmptyMessageDelayed(1, timeoutSeconds * 1000);
    }

    public final void cancel() {
        timeoutHandler.removeCallbacksAndMessages(null);
        if (running.compareAndSet(true, false) && callback != null) {
            try {
                callback.onCancelled();
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback = null;
        }
    }

    public interface Callback {
        public void onCancelled();

        public void onFailed(int reason, String reasonString);
    }
}
