/*
 * State for one service-backed scan: the running flag that gates terminal callbacks, the callback
 * to notify, and the handler those callbacks are posted on.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.task;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceSession {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public AppJunkCleaner.CleanCallback callback;
    public Handler handler;
}
