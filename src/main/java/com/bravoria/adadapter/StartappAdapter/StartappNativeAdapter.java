/*
 * Loader for StartApp native ads: it initialises the SDK with two configured ids, then asks for
 * the per-load count of ads with automatic image download turned off.
 */
package com.bravoria.adadapter.StartappAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.tormerio.commons.utils.HttpError;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

public class StartappNativeAdapter extends BaseAdLoader {
    private StartAppNativeAd nativeAd;

    public StartappNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    public final boolean isValid() {
        boolean available;
        try {
            // Checks for the SDK's Ad class by reflection and needs API level 10 or higher; a
            // missing class yields false instead of an error.
            Class.forName("com.startapp.android.publish.Ad");
            available = Build.VERSION.SDK_INT >= 10;
        } catch (ClassNotFoundException e) {
            available = false;
        }

        return available;
    }

    @Override
    public final void startLoad() {
        // SDK init needs both the first and the second id, so an array with zero or one id fails
        // with code 12; a single id, for example, is not enough.
        if(this.config.adIds.length < 2) {
            this.notifyFailure(new HttpError(12, "App id not set"));
        } else {
            StartAppSDK.init(this.context, this.config.adIds[0], this.config.adIds[1], false);
            this.nativeAd = new StartAppNativeAd(this.context);
            this.nativeAd.loadAd((new NativeAdPreferences()).setAdsNumber(this.config.countPerLoad).setAutoBitmapDownload(false).setPrimaryImageSize(4), new AdEventListener(){});

        }
    }
}
