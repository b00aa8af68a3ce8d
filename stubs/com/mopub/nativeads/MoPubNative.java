/* Stand-in for MoPub (an ad service): only what the app's adapter calls. */
package com.mopub.nativeads;

import android.content.Context;

import standin.StandInAds;

/** Requests one native ad; filled from the stand-in setting of network "mopub". */
public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
    }

    public void makeRequest(RequestParameters parameters) {
        StandInAds.answer("mopub", new Runnable() {
            @Override
            public void run() {
                StandInAds ad = StandInAds.fill("mopub");
                if (listener == null) {
                    return;
                }
                if (ad == null) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                } else {
                    listener.onNativeLoad(new NativeAd(ad));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
