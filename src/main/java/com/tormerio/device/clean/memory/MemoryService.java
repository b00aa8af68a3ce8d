/*
 * Hands every binding client the same MemoryCleanBinder, so all clients share its clean state.
 */
package com.tormerio.device.clean.memory;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MemoryService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return MemoryCleanBinder.getInstance();
    }

}
