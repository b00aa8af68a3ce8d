/*
 * Bound service whose onBind hands every client the object returned by
 * JunkCleanService.getInstance().
 */
package com.tormerio.device.clean.junk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JunkService extends Service {
	
    @Override
    public IBinder onBind(Intent intent) {
        return JunkCleanService.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
