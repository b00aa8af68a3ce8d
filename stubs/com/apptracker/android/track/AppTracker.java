/* Stand-in for Leadbolt AppTracker (an ad service): only what the app's adapter calls. */
package com.apptracker.android.track;

import android.content.Context;

import com.apptracker.android.nativead.ATNativeAdInfo;
import com.apptracker.android.nativead.ATNativeAdOptions;
import com.apptracker.android.nativead.ATNativeListener;

import standin.StandInAds;

/** Leadbolt's session and native loads; filled from the stand-in setting of network "leadbolt". */
public final class AppTracker {
    private static ATNativeListener nativeListener;

    private AppTracker() {
    }

    public static void setNativeListener(ATNativeListener listener) {
        nativeListener = listener;
    }

    public static void startSession(Context context, String apiKey) {
        final ATNativeListener listener = nativeListener;
        StandInAds.answer("leadbolt", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInit(true);
                }
            }
        });
    }

    public static void loadNativeAds(ATNativeAdOptions options) {
        final ATNativeListener listener = nativeListener;
        StandInAds.answer("leadbolt", new Runnable() {
            @Override
            public void run() {
                StandInAds ad = StandInAds.fill("leadbolt");
                if (listener == null) {
                    return;
                }
                if (ad == null) {
                    listener.onFailure("No fill");
                } else {
                    listener.onLoad(0, new ATNativeAdInfo(ad));
                }
            }
        });
    }

    public static void closeSession(Context context, boolean closeAll) {
    }
}
