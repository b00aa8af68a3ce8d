/*
 * Client-side entry point for memory cleaning, which reaches the clean service through
 * MemoryServiceConnector. A whole-device clean runs through one current CleanDispatcher that
 * several callbacks can join, and it is cancelled when the last callback is removed. A list clean
 * runs through one current CallbackRelay, and a second list clean is refused with code 2 while
 * that relay is pending. Each start hands a CleanDispatcher$1 or CallbackRelay$1 listener to the
 * connector, which calls it once the service is bound. Building the singleton detects root and
 * logs the result.
 */
package com.tormerio.device.clean.memory;

import android.os.Build;
import android.os.Handler;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.clean.memory.dispatch.CallbackRelay;
import com.tormerio.device.clean.memory.dispatch.CallbackRelay$1;
import com.tormerio.device.clean.memory.dispatch.CallbackRelay$2;
import com.tormerio.device.clean.memory.dispatch.CleanDispatcher;
import com.tormerio.device.clean.memory.dispatch.CleanDispatcher$1;
import com.tormerio.device.clean.memory.root.RootChecker;
import com.tormerio.device.clean.memory.root.ShellExecutor;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory clean manager
 *
 */
public final class MemoryCleanManager {

    /**
     * Root is judged by the first positive check, in this order: test-keys build tag, a Superuser
     * APK, output from the su check command, an su binary, then SuperSU. Later checks run only
     * when earlier ones fail, so the shell command is skipped on test-keys builds.
     */
    private MemoryCleanManager() {
        boolean isDeviceRooted = false;
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            isDeviceRooted = true;
        } else if (RootChecker.hasSuperuserApk()) {
            isDeviceRooted = true;
        } else {
            ArrayList<String> commandRes = new ShellExecutor().execute(ShellExecutor.RootCommand.check_su_binary);
            isDeviceRooted = commandRes != null && commandRes.size() > 0;
            if (!isDeviceRooted) {
                isDeviceRooted = RootChecker.hasSuBinary();
                if (!isDeviceRooted) {
                    isDeviceRooted = RootChecker.isSuperSuInstalled();
                }
            }
        }
        // The analytics event is sent only while the HasLogDeviceRoot flag in LIB_CLEAN_PREFS is
        // unset, and the flag is then stored, so later process starts skip it as long as the flag
        // stays stored.
        boolean hasLogRootEvent = LocalStorage.getPreferences(AppFramework.getContext(), "LIB_CLEAN_PREFS").getBoolean("HasLogDeviceRoot", false);
        new StringBuilder("isDeviceRooted:").append(isDeviceRooted).append(" hasLogged:").append(hasLogRootEvent);
        if (!hasLogRootEvent) {
            String isRooted = String.valueOf(isDeviceRooted);
            Analytics.logEventWithKeyValues("LibClean_DeviceRoot", "DeviceRoot", isRooted);
            LocalStorage.getPreferences(AppFramework.getContext(), "LIB_CLEAN_PREFS").putBoolean("HasLogDeviceRoot", true);
        }
    }

    private CleanDispatcher dispatcher;
    private CallbackRelay relay;
    /**
     * White list shared by every whole-device clean started here. addWhiteList and removeWhiteList
     * change this one object in place.
     */
    private AppFilter appFilter = new AppFilter();

    /**
     * Adds onStart and per-item progress for list cleans; the error and finish calls come from
     * CleanCallback.
     */
    public interface ItemCleanCallback extends CleanCallback {
        void onStart();

        void onItemCleaned(HSAppMemory item);
    }

    /**
     * Clean callback
     */
    public interface CleanCallback {
        void onError(int errorCode, String msg);

        void onFinished(List<HSAppMemory> processed, long recoverSize);
    }

    /**
     * Holder class that delays building the manager, and with it root detection and its shell
     * command, until the first getInstance call.
     */
    public static final class InstanceHolder {
        private static final MemoryCleanManager instance = new MemoryCleanManager();

        public static MemoryCleanManager getInstance() {
            return instance;
        }
    }

    /**
     * clean memory
     *
     * @param callBack the clean callback
     */
    public synchronized void cleanMemory(final CleanCallback callBack) {
        // A running clean is joined rather than restarted, so cleanMemory never cancels another
        // caller's clean. Otherwise a plain clean starts with both flags false.
        if (dispatcher != null && dispatcher.running.get()) {
            dispatcher.addListener(callBack);
        } else {
            startClean(false, false, callBack);
        }
    }

    /**
     * Start a memory clean; a running clean is cancelled first.
     *
     * @param isWhiteListClean    passed on to the clean service
     * @param cancelLastTask      passed on to the clean service
     * @param callBack            The cleaning process callBack.
     */
    public synchronized void startClean(boolean isWhiteListClean, boolean cancelLastTask, final CleanCallback callBack) {

        // The old dispatcher is cancelled and then replaced, so only this callback is attached to
        // the new run.
        if (dispatcher != null && dispatcher.running.get()) {
            dispatcher.cancel();
        }

        dispatcher = new CleanDispatcher();
        dispatcher.addListener(callBack);
        CleanDispatcher cleanDispatcher = dispatcher;
        AppFilter filter = appFilter;
        // The holder is filled in the same expression that passes the listener, so it refers to
        // exactly the object the connector keeps. appFilter is read once, and this dispatcher
        // keeps that filter object.
        if (cleanDispatcher.running.compareAndSet(false, true)) {
            MemoryServiceConnector.ListenerHolder holder = new MemoryServiceConnector.ListenerHolder();
            MemoryServiceConnector.InstanceHolder.getInstance().addListener(
                    holder.listener = new CleanDispatcher$1(cleanDispatcher, holder, isWhiteListClean, cancelLastTask, filter));
        }

    }

    /**
     * Not synchronized itself; the non-empty path takes the lock in startListClean.
     */
    public void cleanList(List<HSAppMemory> dataList, final ItemCleanCallback listener, Handler handler) {
        // Null or empty input never reaches the service. Instead the listener gets code 3, posted
        // on the handler, and a null listener is tolerated.
        if (dataList == null || dataList.isEmpty()) {
            FileUtils.ensureHandler(handler).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(3, "CleanList is empty");
                    }
                }
            });
        } else {
            startListClean(dataList, listener, handler);
        }
    }

    /**
     * Remove clean callback
     *
     * @param callBack the clean callback
     */
    public synchronized void removeCallback(final CleanCallback callBack) {
        // A null callback or a missing dispatcher changes nothing. Otherwise removing the last
        // callback cancels the clean.
        if (dispatcher != null) {
            CleanDispatcher cleanDispatcher = dispatcher;
            if (callBack != null) {
                cleanDispatcher.listeners.remove(callBack);
                // nobody is listening any more
                if (cleanDispatcher.listeners.isEmpty()) {
                    cleanDispatcher.cancel();
                }
            }
        }
    }

    /**
     * @param whiteList packages to add to the white list
     */
    public void addWhiteList(List<String> whiteList) {
        appFilter.addWhiteList(whiteList);
    }

    /**
     * @param whiteList packages to remove from the white list
     */
    public void removeWhiteList(List<String> whiteList) {
        appFilter.removeWhiteList(whiteList);
    }

    /**
     * List clean Memory
     *
     * @param listener the clean callback
     * @param handler  handler the callbacks are posted to
     */
    public synchronized void startListClean(final List<HSAppMemory> list,
                                            final ItemCleanCallback listener, final Handler handler) {

        // While the current relay is still pending, a second list clean is refused with code 2,
        // posted on the caller's handler.
        if (relay != null && relay.pending.get()) {
            FileUtils.ensureHandler(handler).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(2, "is Cleaning");
                    }
                }
            });
        } else {
            relay = new CallbackRelay();
            CallbackRelay cleanRelay = relay;
            // listener and handler are set on the relay before it is handed to the connector, so
            // both are in place when CallbackRelay$1 is called.
            if (cleanRelay.pending.compareAndSet(false, true)) {
                cleanRelay.listener = listener;
                cleanRelay.handler = FileUtils.ensureHandler(handler);
                MemoryServiceConnector.ListenerHolder holder = new MemoryServiceConnector.ListenerHolder();
                MemoryServiceConnector.InstanceHolder.getInstance().addListener(
                        holder.listener = new CallbackRelay$1(cleanRelay, holder, list));
            }
        }
    }

    /**
     * cancel the current list clean
     */
    public synchronized void cancel() {
        // The listener hears code 1 "Canceled" at once, and CallbackRelay$2 is queued on the
        // connector so it runs once the service is connected. Clearing relay lets the next
        // startListClean through.
        if (relay != null) {
            CallbackRelay cleanRelay = relay;
            cleanRelay.deliver(1, "Canceled");
            MemoryServiceConnector.InstanceHolder.getInstance().addListener(new CallbackRelay$2(cleanRelay));
            relay = null;
        }
    }

}
