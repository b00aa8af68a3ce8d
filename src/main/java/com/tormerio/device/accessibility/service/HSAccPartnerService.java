/*
 * Bound service that hands clients an AccService binder whose three methods delegate to static
 * methods of HSAccessibilityService.
 */
package com.tormerio.device.accessibility.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormerio.devicemonitor.accessibility.HSAccessibilityService;

public class HSAccPartnerService extends Service {
    AccServiceStub binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs before onBind, so every bind during this service
        // instance receives the same stub.
        binder = new AccServiceStub();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binder = null;
    }

    public final class AccServiceStub extends AccService.Stub {

        @Override
        public final int registerListener(AccEventListener callback) {
            // The key returned here is the value AccService clients later pass to
            // unregisterListener.
            return HSAccessibilityService.register(callback);
        }

        @Override
        public final void unregisterListener(int key) {
            HSAccessibilityService.unregister(key);
        }

        @Override
        public final boolean isEnabled() {
            return HSAccessibilityService.isConnected();
        }
    }
}
