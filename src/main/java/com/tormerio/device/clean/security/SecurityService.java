/*
 * Bound service whose binder is the SecurityController singleton, so every client that binds talks
 * to the same object.
 */
package com.tormerio.device.clean.security;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 安全类服务
 */
public class SecurityService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return SecurityController.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
