/*
 * Holds the shared state of one app cache scan: the callbacks with the handler each one is
 * delivered on, an atomic running flag, and the scan listener stub. notifyFinished is the single
 * place where an error ends the session. cancel reports code 1 and then asks the service to stop
 * the scan through a listener that removes itself.
 */
package com.tormerio.device.clean.junk.cache.app.sys.task;

import android.os.Handler;

import com.tormerio.device.clean.junk.CleanBinder;
import com.tormerio.device.clean.junk.cache.app.sys.AppSysScanListener;
import com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner;
import com.tormerio.device.clean.junk.service.JunkServiceManager;
import com.tormerio.device.common.utils.FileUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CleanSession {
    /**
     * A ConcurrentHashMap lets callbacks be added or removed while scan events iterate over it.
     * Because it rejects null keys, addCallback skips null.
     */
    public final Map<SysCacheCleaner.ResultCallback,Handler> callbacks = new ConcurrentHashMap<>();
    public final AtomicBoolean running = new AtomicBoolean(false);
    AppSysScanListener appCleaner;

    public void cancel(){
        notifyFinished(1,"Canceled");
        // A one-shot listener: it removes itself whether the service connects or disconnects.
        JunkServiceManager.JunkServiceManagerHolder.getInstance().addListener(new JunkServiceManager.ServiceListener() {
            @Override
            public void onConnected(CleanBinder binder) {
                try {
                    binder.cancelSysCacheScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this);
            }

            @Override
            public void onDisconnected() {
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this);
            }
        });
    }

    void notifyFinished(final int code,final String message){
        // Only the first ending reports anything; later calls return here. Example: a cancel after
        // success posts nothing.
        if (!running.compareAndSet(true, false)) {
            return;
        }
        for (final SysCacheCleaner.ResultCallback callback : callbacks.keySet()) {
            callbacks.get(callback).post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null){
                        callback.onError(code, message);
                    }
                }
            });
        }
        // release also runs cancel; that inner notifyFinished returns at once because running is
        // already false.
        release();
    }

    public void addCallback(SysCacheCleaner.ResultCallback callback){
        if(callback != null){
            // The handler is captured when the callback is added, and every later event for that
            // callback is posted to it.
            callbacks.put(callback, FileUtils.ensureHandler(null));
        }
    }

    public void release(){
        cancel();
        callbacks.clear();
    }
}
