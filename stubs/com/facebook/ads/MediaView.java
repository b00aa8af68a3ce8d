/* Stand-in for Facebook Audience Network (an ad service): only what the app's adapters call. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Shows an ad's cover. */
public class MediaView extends FrameLayout {
    private NativeAd nativeAd;

    public MediaView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
