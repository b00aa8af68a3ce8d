/* Stand-in for StartApp (an ad service): only what the app's code calls. */
package com.startapp.android.publish.nativead;

import android.content.Context;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

/** Loads native ads; the listener it is given hears nothing (see AdEventListener). */
public class StartAppNativeAd extends Ad {
    public StartAppNativeAd(Context context) {
    }

    public boolean loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        return true;
    }
}
