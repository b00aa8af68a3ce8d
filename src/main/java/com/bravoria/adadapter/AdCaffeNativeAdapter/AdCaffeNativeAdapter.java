/*
 * Adapts a native ad loader to the BaseAdLoader contract: isValid checks that the loader class can
 * be found at runtime, startLoad builds one loader for the first configured ad id with the
 * configured count and starts it, and cancel stops both the base loader and that SDK loader.
 */
package com.bravoria.adadapter.AdCaffeNativeAdapter;

import android.content.Context;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.bravoria.adcaffe.nativead.AdCaffeNativeAdLoader;
import com.tormerio.commons.utils.HttpError;

/**
 * AdCaffe广告渠道适配

 */

public class AdCaffeNativeAdapter extends BaseAdLoader {

    private AdCaffeNativeAdLoader adLoader;

    public AdCaffeNativeAdapter(final Context context, final AdConfig config) {
        super(context, config);
    }

    @Override
    public final boolean isValid() {
        boolean result = false;
        try {
            // Looking the class up by name lets a ClassNotFoundException turn into a false result
            // instead of propagating.
            Class.forName("com.bravoria.adcaffe.nativead.AdCaffeNativeAdLoader");
            result = true;
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

    @Override
    public final void startLoad() {
        // An empty id array fails at once, before index 0 is read below; only the first id is ever
        // used.
        if (config.adIds.length <= 0) {
            notifyFailure(new HttpError(12, "Ad Ids is invalid"));
            return;
        }

        adLoader = new AdCaffeNativeAdLoader(context, config.adIds[0]);
        adLoader.setCount(config.countPerLoad);
        adLoader.setListener(new AdCaffeNativeAdLoader.NativeAdLoadListener() {

        });
        adLoader.loadAds();
    }

    @Override
    public final void cancel() {
        super.cancel();
        if (adLoader != null) {
            adLoader.cancel();
        }
    }
}
