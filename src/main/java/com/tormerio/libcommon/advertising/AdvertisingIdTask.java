/*
 * Runnable that fetches the advertising id from Google Play services and hands the result to a
 * callback on the given handler's thread. The fetch blocks, so run belongs on a background thread.
 * The callback gets onReceived with the id, or onUnavailable when the id is null or the fetch
 * failed.
 */
package com.tormerio.libcommon.advertising;

import android.os.Handler;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.Logger;

public final class AdvertisingIdTask implements Runnable {
    final AdvertisingIdHelper.AdvertisingIdCallback callback;
    final Handler handler;

    public AdvertisingIdTask(AdvertisingIdHelper.AdvertisingIdCallback cb, Handler handler) {
        callback = cb;
        this.handler = handler;
    }

    @Override
    public final void run() {
        String advertisingId = null;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppFramework.getContext());
            if (adInfo != null) {
                advertisingId = adInfo.getId();
            }
        } catch (Exception | NoSuchMethodError e) {
            if (Logger.isEnabled()) {
                e.toString();
            }
        }
        // The handler must be non-null whenever a callback is given, because the result is posted
        // through it.
        if (callback != null) {
            final String result = advertisingId;
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (result != null) {
                        callback.onReceived(result);
                    } else {
                        callback.onUnavailable();
                    }
                }
            });
        }
    }
}
