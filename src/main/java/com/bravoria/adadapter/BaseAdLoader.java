/*
 * Base for vendor ad loaders. createLoader builds a subclass reflectively from the adapter class
 * tied to the config's ad type, and the subclass's startLoad reports back through notifySuccess or
 * notifyFailure. Both post to the loader's handler and then queue the result on a fresh
 * callbackTimer, so a later report replaces a pending earlier one. The delivered result moves
 * loadState from RUNNING to FINISHED or FAILED, logs analytics, calls the callback and then runs
 * cancel. cancel stops the timers and clears the callback, so no further result reaches that
 * caller.
 */
package com.bravoria.adadapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;
import com.tormerio.libcommon.task.DelayedRunner;
import com.tormerio.libcommon.task.TaskState;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class BaseAdLoader {
    private static Map<AdConfig.AdType, Queue<Long>> loadTimestamps = new HashMap<>();

    public Context context;

    public AdConfig config;

    /**
     * Only a RUNNING state is changed in this class, to FINISHED, FAILED or CANCELLED.
     */
    public int loadState = TaskState.IDLE;

    /**
     * Stopped and set to null by cancel.
     */
    public DelayedRunner timeoutTimer;
    /**
     * Holds the pending result delivery. Each notify call cancels the previous one before
     * replacing it, so only the latest report is delivered.
     */
    private DelayedRunner callbackTimer;


    public interface LoadCallback {
        void onResult(List<BaseNativeAd> adList, HttpError error);
    }

    /**
     * Thread that the notify methods post to; while it is null, notifySuccess and notifyFailure
     * drop their result silently.
     */
    public Handler handler;

    public BaseAdLoader(Context context, AdConfig adConfig) {
        this.config = adConfig;
        this.context = context;
    }

    /**
     * Instantiates the adapter class for adConfig's ad type through its public (Context, AdConfig)
     * constructor. Returns null for a null config, for any failure to find or invoke that
     * constructor, and when the new loader's isValid is false.
     */
    public static BaseAdLoader createLoader(Context context, AdConfig adConfig) {
        if (adConfig == null) {
            return null;
        }
        BaseAdLoader adLoader = null;
        Class<?> clazz = adConfig.adType.adapterClass;
        try {
            clazz.getDeclaredConstructors();
            adLoader = (BaseAdLoader) clazz.getConstructor(Context.class, AdConfig.class).newInstance(context, adConfig);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (Throwable tr) {
            return adLoader;
        }
        if (adLoader == null || !adLoader.isValid()) {
            return null;
        }
        return adLoader;
    }

    public abstract boolean isValid();

    /**
     * Finds the current process by matching its pid in the running-process list and compares its
     * name with the application's declared process name. Returns false when the list is
     * unavailable or the pid isn't in it.
     */
    public static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ApplicationInfo info = context.getApplicationInfo();
        String mainProcessName = info == null ? "" : info.processName;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager == null ? null
                : activityManager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo process : processInfos) {
                if (process.pid == pid) {
                    return TextUtils.equals(mainProcessName, process.processName);
                }
            }
        }
        return false;
    }

    public abstract void startLoad();

    /**
     * The handler post moves the work onto the handler's thread. There the previous pending
     * delivery is cancelled and the result is queued on a new DelayedRunner.
     */
    public final void notifyFailure(final HttpError error) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callbackTimer != null) {
                    callbackTimer.cancel();
                }
                if (Logger.isDebugEnabled()) {
                    new StringBuilder("onLoadFaild ad(vendor=").append(config.adType).append(", ids=")
                            .append(Arrays.asList(config.adIds)).append(": ").append(error);
                }
                callbackTimer = new DelayedRunner();
                callbackTimer.post(new Runnable() {
                    @Override
                    public void run() {
                        // Analytics and the state change apply only to a still-running load, but
                        // the callback below is invoked whenever one is set.
                        if (loadState == TaskState.RUNNING) {
                            Analytics.logEventWithKeyValues("AcbAdNative_Request", "Failure", config.adType.toString());
                            // Codes 11, 3 and 13 also log a failure reason (frequency cap, no
                            // fill, forbidden network type); any other code logs only the failure.
                            if (error.getCode() == 11) {
                                Analytics.logEventWithKeyValues("AcbAdNative_Request_Failure_Reason", "frequencyCap", config.adType.toString());
                            }
                            else if (error.getCode() == 3) {
                                Analytics.logEventWithKeyValues("AcbAdNative_Request_Failure_Reason", "noFill", config.adType.toString());
                            }
                            else if (error.getCode() == 13) {
                                Analytics.logEventWithKeyValues("AcbAdNative_Request_Failure_Reason", "networkTypeForbid", config.adType.toString());
                            }
                            loadState = TaskState.FAILED;
                        }
                        if (callback != null) {
                            callback.onResult(null, error);
                        }
                        // Clearing the callback here keeps a later report from reaching the same
                        // caller.
                        cancel();
                    }
                });
            }
        });
    }

    public final void notifySuccess(final List<? extends BaseNativeAd> adList) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callbackTimer != null) {
                    callbackTimer.cancel();
                }
                if (Logger.isDebugEnabled()) {
                    new StringBuilder("onLoadFinished ad(vendor=").append(config.adType).append(", ids=")
                            .append(Arrays.asList(config.adIds));
                }
                callbackTimer = new DelayedRunner();
                callbackTimer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadState == TaskState.RUNNING) {
                            Analytics.logEventWithKeyValues("AcbAdNative_Request", "Success", config.adType.toString());
                            loadState = TaskState.FINISHED;
                        }
                        if (callback != null) {
                            // Trims to config.countPerLoad. With 5 ads and a limit of 3, the
                            // callback gets a subList view of the first 3; a null list is passed
                            // through as null.
                            List<BaseNativeAd> filterList = (List<BaseNativeAd>) adList;
                            if (filterList != null && adList.size() > config.countPerLoad) {
                                filterList = filterList.subList(0, config.countPerLoad);
                            }
                            callback.onResult(filterList, null);
                        }
                        cancel();
                    }
                });
            }
        });
    }

    /**
     * timeoutTimer is stopped and dropped. callbackTimer is stopped but kept, and the next notify
     * call cancels it again before replacing it.
     */
    public void cancel() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (callbackTimer != null) {
            callbackTimer.cancel();
        }
        // Only a load still in progress becomes CANCELLED. FINISHED and FAILED remain.
        if (loadState == TaskState.RUNNING) {
            Analytics.logEventWithKeyValues("AcbAdNative_Request", "canceled", config.adType.toString());
            loadState = TaskState.CANCELLED;
            if (Logger.isDebugEnabled()) {
                new StringBuilder("Cancel loading ad(vendor=").append(config.adType).append(", ids=")
                        .append(Arrays.asList(config.adIds));
            }
        }
        // Deliveries check this for null, so no pending or later result reaches the old callback.
        callback = null;
    }

    /**
     * Set by the caller to receive the result; cleared by cancel, which runs after every delivered
     * result.
     */
    public LoadCallback callback;


}
