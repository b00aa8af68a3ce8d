package com.tormerio.device.clean.junk.cache.app.sys.task;

import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.task.BackgroundTask;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Asks the system to trim every app's internal cache (PackageManager.freeStorageAndNotify, not
 * in the public API) and gives the bytes that became free on the data partition. A system that
 * refuses fails the task.
 */
public final class AppSysCollectTask extends BackgroundTask<Void, Void, Long> {

    public AppSysCollectTask(Callback<Void, Long> callback) {
        super(callback);
    }

    @Override
    protected Long doInBackground(Void... params) {
        long before = availableBytes();
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            PackageManager pm = AppFramework.getContext().getPackageManager();
            Method method = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            // Asking for more than any partition holds makes the system drop all the caches it can.
            method.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                    latch.countDown();
                }
            });
            latch.await(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("freeStorageAndNotify failed", e);
        }
        return Math.max(0, availableBytes() - before);
    }

    @SuppressWarnings("deprecation")
    private static long availableBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }
}
