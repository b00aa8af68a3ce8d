package com.bravoria.nativeads;

import android.content.Context;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.BaseNativeAd;
import com.bravoria.preload.AdPlacementController;
import com.bravoria.preload.PlacementLoader;
import com.tormerio.commons.utils.HttpError;

import java.util.ArrayList;
import java.util.List;

/**
 * One request for native ads of a placement. The ads come on the calling thread (it needs a
 * Looper), in one or more onAdReceived calls, then onAdFinished with the error, or null when every
 * ad asked for came.
 */
public final class NativeAdLoader extends PlacementLoader {

    public interface LoadListener {
        void onAdReceived(NativeAdLoader loader, List<AcbNativeAd> ads);

        void onAdFinished(NativeAdLoader loader, HttpError error);
    }

    public NativeAdLoader(Context context, String placementName) {
        super(context, placementName);
    }

    @Override
    public AdPlacementController getPool() {
        if (pool == null) {
            pool = NativeAdManager.getInstance().getController(placementName);
        }
        return pool;
    }

    /** Asks for count ads; only the placement's native ads are handed on. */
    public void load(int count, final LoadListener listener) {
        startLoad(count, new PlacementListener() {
            @Override
            public void onAdsLoaded(PlacementLoader placementLoader, List<BaseNativeAd> ads) {
                List<AcbNativeAd> nativeAds = new ArrayList<>();
                for (BaseNativeAd ad : ads) {
                    if (ad instanceof AcbNativeAd) {
                        nativeAds.add((AcbNativeAd) ad);
                    }
                }
                listener.onAdReceived(NativeAdLoader.this, nativeAds);
            }

            @Override
            public void onLoadFailed(PlacementLoader placementLoader, HttpError error) {
                listener.onAdFinished(NativeAdLoader.this, error);
            }
        });
    }
}
