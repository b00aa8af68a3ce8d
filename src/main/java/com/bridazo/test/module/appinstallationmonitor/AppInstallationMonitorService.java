/*
 * Exposes a binder with two calls that the residual-junk monitor makes after binding. One asks the
 * promote-card manager for an ad; the other shows the residual-junk overlay for a list of caches.
 * Both post their work to the main looper, so it runs on the main thread whatever thread the
 * caller used.
 */
package com.bridazo.test.module.appinstallationmonitor;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.bridazo.test.module.promote.card.PromoteCardManager;

import java.util.List;

public class AppInstallationMonitorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // A new stub is made for each onBind call, so connections share no binder state.
        IAppInstallationMonitorService.Stub binder = new IAppInstallationMonitorService.Stub() {
            @Override
            public void stopMonitoring() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        PromoteCardManager promoteCardManager = PromoteCardManager.getInstance();
                        promoteCardManager.requestAd(0);
                    }
                });
            }

            @Override
            public void reportJunkCaches(final List<HSAppJunkCache> caches) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        OverlayWindows.OverlayLayout overlayLayout = new OverlayWindows.OverlayLayout(AppFramework.getContext());
                        overlayLayout.addView(new ResidualJunkDelegate(AppFramework.getContext(), caches, new OverlayWindows.ResidualJunkListener(overlayLayout)).rootView);
                        OverlayWindows.showOverlay(overlayLayout);
                        // exist_junk is no for an empty list, and the overlay is shown either way.
                        Analytics.logEventWithKeyValues("SystemEvent_ResidualAlert_Viewed", "exist_junk", caches.isEmpty() ? "no" : "yes");
                    }
                });
            }
        };
        return binder;
    }

    /**
     * These lifecycle overrides add nothing to the Service defaults.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
