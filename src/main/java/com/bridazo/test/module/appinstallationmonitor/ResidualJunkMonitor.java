/*
 * Watches package removals. For each one that is not part of an update, it binds the installation
 * monitor service, runs the app junk cleaner and decides whether to show the residual-junk alert.
 * The clean's outcome picks between unbinding at once and reporting the caches to the service,
 * which draws the overlay, then unbinding after 3000 ms. The packageName and lastRemovalFlag
 * fields hold the last accepted check, so a repeated request for the same package can be dropped.
 */
package com.bridazo.test.module.appinstallationmonitor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.framework.AppStateHelper;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

import java.util.ArrayList;
import java.util.List;

public final class ResidualJunkMonitor {

    public static ResidualJunkMonitor instance;
    private String packageName = "";
    /**
     * Starts at 0, and packageName starts non-null, so the first check always passes the duplicate
     * test.
     */
    private int lastRemovalFlag = 0;

    public ResidualJunkMonitor() {
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        AppFramework.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_REPLACING is true when the removal is part of an update, and such removals
                // are skipped; removals from this receiver always pass flag 1.
                if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    String changedPackage = intent.getData().getSchemeSpecificPart();
                    checkResidualJunk(changedPackage, 1);
                }
            }
        }, filter);
    }

    public final void checkResidualJunk(final String packageName, int removalFlag) {
        // A call is dropped only when it names the same package as the last one, its flag is 0 and
        // the last flag was 1. Example: x with 1 runs; then x with 0 is dropped; then x with 1
        // runs again.
        if (packageName != null && ((!packageName.equals(this.packageName)) || removalFlag != 0 || lastRemovalFlag != 1)) {
            this.packageName = packageName;
            this.lastRemovalFlag = removalFlag;
            final Intent intent = new Intent(AppFramework.getContext(), AppInstallationMonitorService.class);
            final ServiceConnection serviceConnection = new ResidualJunkConnection(packageName);
            // Each accepted check binds its own connection, which unbinds itself when the clean
            // ends; BIND_AUTO_CREATE starts the service if it is not running.
            AppFramework.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private final class ResidualJunkConnection implements ServiceConnection {
        private final String packageName;

        public ResidualJunkConnection(final String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            final IAppInstallationMonitorService service = IAppInstallationMonitorService.Stub.asInterface(binder);
            final ServiceConnection conn = this;
            try {
                // A RemoteException here is only printed, and the clean below still starts.
                service.stopMonitoring();
            } catch (RemoteException exception) {
                new StringBuilder("exception ").append(exception.getMessage());
                exception.printStackTrace();
            }
            AppJunkCleaner.InstanceHolder.getInstance().requestClean(new AppJunkCleaner.ItemCleanListener() {
                @Override
                public void onItemCleaned(HSAppJunkCache hsAppJunkCache) {
                }

                @Override
                public void onCleanFinished(List<HSAppJunkCache> list, long cleanedSize) {
                    List<HSAppJunkCache> packageList = new ArrayList<>();
                    for (HSAppJunkCache hsAppJunkCache : list) {
                        // Keeps only entries for this connection's package whose usage time is
                        // nonzero.
                        if (TextUtils.equals(hsAppJunkCache.packageName, packageName) && hsAppJunkCache.getUsageTime() != 0) {
                            packageList.add(hsAppJunkCache);
                        }
                    }
                    // Nothing left behind and today's alert quota is used up
                    if (packageList.isEmpty() && ResidualJunkDialogStats.getTodayShownCount() >= ResidualJunkDialogStats.showAlertTime) {
                        // Otherwise, when the list is non-empty or today's count is below
                        // showAlertTime (default 3), the else branch runs, so an empty list can
                        // still be reported.
                        AppFramework.getContext().unbindService(conn);
                    } else {
                        try {
                            // The report goes out only while the app is in the background, but the
                            // delayed unbind runs either way.
                            if (!AppStateHelper.isInForeground()) {
                                service.reportJunkCaches(packageList);
                            }
                            // new Handler() takes the calling thread's Looper, so onCleanFinished
                            // must run on a thread that has one.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppFramework.getContext().unbindService(conn);
                                }
                            }, 3000);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            AppFramework.getContext().unbindService(conn);
                        }
                    }
                }

                @Override
                public void onCleanError(int errorCode, String errorMsg) {
                    AppFramework.getContext().unbindService(conn);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

}
