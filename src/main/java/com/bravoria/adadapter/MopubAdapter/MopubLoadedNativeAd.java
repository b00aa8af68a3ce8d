package com.bravoria.adadapter.MopubAdapter;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.IdentityNativeAd;
import com.mopub.nativeads.NativeAd;

/** One loaded MoPub native ad, kept as the network gave it. */
public final class MopubLoadedNativeAd extends IdentityNativeAd {
    final NativeAd nativeAd;

    MopubLoadedNativeAd(AdConfig config, NativeAd nativeAd) {
        super(config);
        this.nativeAd = nativeAd;
    }
}
