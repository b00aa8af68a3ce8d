/* Stand-in for Google Mobile Ads (AdMob, an ad service): only what the app's code calls. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Holds the views that show a NativeAppInstallAd; the views keep what the app put in them. */
public class NativeAppInstallAdView extends FrameLayout {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setImageView(View view) {
    }

    public void setNativeAd(NativeAd ad) {
    }
}
