/*
 * Hands every binding client the same AccessibilityBinder singleton, whatever Intent was used to
 * bind.
 */
package com.tormerio.device.clean.accessibility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 辅助功能异步服务
 */
public class AccessibilityService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return AccessibilityBinder.getInstance();
    }
}
