package com.pridefen.ads.utils.gp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.libcommon.advertising.AdvertisingIdHelper;
import com.tormerio.libcommon.advertising.AdvertisingIdTask;

/** The Google advertising id, looked up once in the background and kept. */
public final class AdIdProvider {
    private static volatile String gaid;
    private static boolean requested;

    private AdIdProvider() {
    }

    /** The id if known, else "" (and the lookup starts, for later calls). */
    public static synchronized String getGaid(Context context) {
        if (gaid == null && !requested) {
            requested = true;
            new Thread(new AdvertisingIdTask(new AdvertisingIdHelper.AdvertisingIdCallback() {
                @Override
                public void onReceived(String advertisingId) {
                    gaid = advertisingId;
                }

                @Override
                public void onUnavailable() {
                    gaid = "";
                }
            }, new Handler(Looper.getMainLooper()))).start();
        }
        return gaid == null ? "" : gaid;
    }
}
