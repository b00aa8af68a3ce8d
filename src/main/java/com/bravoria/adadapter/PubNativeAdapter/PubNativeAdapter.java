/*
 * Loader that requests native ads from the PubNative SDK, sending the first configured id as the
 * app token and the configured per-load count as the number of ads to ask for.
 */
package com.bravoria.adadapter.PubNativeAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.tormerio.commons.utils.HttpError;

import net.pubnative.library.request.PubnativeRequest;

public class PubNativeAdapter extends BaseAdLoader {
    private PubnativeRequest request;

    public PubNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    public final boolean isValid() {
        boolean available;
        try {
            // Reflection probes for the SDK class, so the adapter reports itself unusable instead
            // of crashing when the library is absent; it also requires API level 10 or higher.
            Class.forName("net.pubnative.library.request.PubnativeRequest");
            available = Build.VERSION.SDK_INT >= 10;
        } catch (ClassNotFoundException e) {
            available = false;
        }

        return available;
    }

    @Override
    public final void startLoad() {
        // An empty id array fails at once with error code 12, and no request is created.
        if(this.config.adIds.length <= 0) {
            this.notifyFailure(new HttpError(12, "App id not set"));
        } else {
            this.request = new PubnativeRequest();
            this.request.setParameter("app_token", this.config.adIds[0]);
            this.request.setParameter("ad_count", String.valueOf(this.config.countPerLoad));
            this.request.start(this.context, PubnativeRequest.Endpoint.NATIVE, new PubnativeRequest.Listener(){});

        }
    }
}
