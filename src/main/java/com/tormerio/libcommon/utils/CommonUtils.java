package com.tormerio.libcommon.utils;

import android.os.Handler;

import com.tormerio.libcommon.advertising.AdvertisingIdHelper;
import com.tormerio.libcommon.advertising.AdvertisingIdTask;

public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * Looks the advertising id up on a worker thread; the callback hears on the calling thread,
     * which needs a Looper.
     */
    public static void getAdvertisingId(AdvertisingIdHelper.AdvertisingIdCallback callback) {
        new Thread(new AdvertisingIdTask(callback, new Handler()), "AdvertisingId").start();
    }
}
