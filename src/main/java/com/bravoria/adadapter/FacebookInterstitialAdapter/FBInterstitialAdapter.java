package com.bravoria.adadapter.FacebookInterstitialAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbInterstitialAdapter;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.IdentityNativeAd;
import com.facebook.ads.c_2;
import com.facebook.ads.h;
import com.facebook.ads.h$1;
import com.facebook.ads.internal.b_2;
import com.facebook.ads.internal.g_2;
import com.facebook.ads.internal.m.s;
import com.facebook.ads.j;
import com.facebook.i;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads one Facebook interstitial using the first ad id, then hands the loaded h over to a
 * FacebookInterstitialLoadedAd.
 */
public class FBInterstitialAdapter extends AcbInterstitialAdapter {

    private h interstitialAd;

    public FBInterstitialAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);

        // Only the application context is passed to i.a, never the context given to the
        // constructor.
        i.a(context.getApplicationContext());
    }

    @Override
    public final boolean isValid() {
        try {
            // Test availability here...
            Class.forName("com.facebook.ads.h");
        } catch (ClassNotFoundException e) {
            return false;
        }
        // Even with the class present, API levels below 15 make the adapter unusable.
        return (Build.VERSION.SDK_INT >= 15);
    }

    @Override
    public final void startLoad() {
        // Only adIds[0] is used. An empty array fails at once with code 12 and nothing is built.
        if (config.adIds.length > 0) {
            interstitialAd = new h(context, config.adIds[0]);
            // g is assigned before anything else, so the listener is in place when loading starts.
            interstitialAd.g = adListener;
            // Load the interstitial through a fresh display controller
            h ad = interstitialAd;
            ad.e = false;
            // Loading while f is set throws IllegalStateException instead of reporting a failure.
            if (ad.f) {
                throw new IllegalStateException("InterstitialAd cannot be loaded while being displayed. Make sure your adapter calls adapterListener.onInterstitialDismissed().");
            }
            // Any earlier d has d() called and is cleared first, so at most one d is held at a
            // time.
            if (ad.d != null) {
                ad.d.d();
                ad.d = null;
            }
            // f.b serves both as the size passed on directly and, through s.a, as its internal
            // form.
            com.facebook.ads.f adSize = com.facebook.ads.f.b;
            g_2 internalAdSize = s.a(com.facebook.ads.f.b);
            ad.d = new b_2(ad.b, ad.c, internalAdSize, com.facebook.ads.internal.l.a_2.INTERSTITIAL, adSize, h.a);
            ad.d.a(new h$1(ad));
            ad.d.b();
        } else {
            notifyFailure(new HttpError(12, "App id not set"));
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        if (interstitialAd != null) {
            h ad = interstitialAd;
            if (ad.d != null) {
                ad.d.d();
                ad.d = null;
            }
        }
    }


    private j adListener = new j() {
        @Override
        public final void onAdClicked(com.facebook.ads.a_2 ad) {
        }

        @Override
        public final void onAdLoaded(com.facebook.ads.a_2 ad) {
            if (Logger.isDebugging()) {
                new StringBuilder("onAdLoaded(), ad = ").append(ad);
            }
            // A null ad is reported as failure code 3, not as success.
            if (ad == null) {
                notifyFailure(new HttpError(3, "Facebook ad is null"));
            } else {
                FacebookInterstitialLoadedAd loadedAd = new FacebookInterstitialLoadedAd(config, interstitialAd);
                List<IdentityNativeAd> loadedAds = new ArrayList<IdentityNativeAd>();
                loadedAds.add(loadedAd);
                // Cleared once the loaded ad owns it, so a later cancel() leaves that ad alone.
                interstitialAd = null;
                notifySuccess(loadedAds);
            }
        }

        @Override
        public final void onError(com.facebook.ads.a_2 ad, c_2 error) {
            HashMap<String, Object> extra = new HashMap<>();
            // The SDK error is passed in the extras under "facebookError". Every load error uses
            // code 1.
            extra.put("facebookError", error);
            notifyFailure(new HttpError(1, "load facebook interstitial loadad Exception ", extra));
        }
    };
}
