/*
 * Loads one Facebook interstitial for the first configured ad id and reports the result through
 * the base class's notifySuccess or notifyFailure. isValid requires the SDK class to be present
 * and API level 15 or higher. startLoad creates the ad and attaches the shared adListener, and
 * that listener's callbacks finish the load. The interstitialAd field is shared by startLoad,
 * cancel and the listener. On success the ad is handed to a FacebookInterstitialLoadedAd and the
 * field is cleared, so a later cancel no longer destroys it.
 */
package com.bravoria.adadapter.FacebookInterstitialAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbInterstitialAdapter;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.IdentityNativeAd;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads one Facebook interstitial using the first ad id, then hands the loaded ad over to a
 * FacebookInterstitialLoadedAd.
 */
public class FBInterstitialAdapter extends AcbInterstitialAdapter {

    private InterstitialAd interstitialAd;

    public FBInterstitialAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);

        // Only the application context is passed to the SDK, never the context given to the
        // constructor.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    @Override
    public final boolean isValid() {
        try {
            // Test availability here...
            Class.forName("com.facebook.ads.InterstitialAd");
        } catch (ClassNotFoundException e) {
            return false;
        }
        // This line is reached only when the class lookup succeeded, so the result depends only on
        // the API level; for example, API 14 gives false.
        return (Build.VERSION.SDK_INT >= 15);
    }

    @Override
    public final void startLoad() {
        if (config.adIds.length > 0) {
            interstitialAd = new InterstitialAd(context, config.adIds[0]);
            // The listener is set before anything else, so it is in place when loading starts.
            interstitialAd.setAdListener(adListener);
            interstitialAd.loadAd();
        } else {
            // With an empty id array no SDK object is created, and the load fails at once with
            // code 12.
            notifyFailure(new HttpError(12, "App id not set"));
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        if (interstitialAd != null) {
            // The field holds only an ad that this adapter is still loading. After onAdLoaded it
            // is null, so the handed-over ad survives cancel.
            interstitialAd.destroy();
        }
    }


    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public final void onAdClicked(Ad ad) {
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            if (Logger.isDebugging()) {
                new StringBuilder("onAdLoaded(), ad = ").append(ad);
            }
            if (ad == null) {
                notifyFailure(new HttpError(3, "Facebook ad is null"));
            } else {
                FacebookInterstitialLoadedAd loadedAd = new FacebookInterstitialLoadedAd(config, interstitialAd);
                List<IdentityNativeAd> loadedAds = new ArrayList<IdentityNativeAd>();
                loadedAds.add(loadedAd);
                // Clearing the field passes ownership to loadedAd, and any cancel after this point
                // skips destroy.
                interstitialAd = null;
                notifySuccess(loadedAds);
            }
        }

        @Override
        public final void onError(Ad ad, AdError error) {
            HashMap<String, Object> extra = new HashMap<>();
            // The SDK's AdError is carried under the key "facebookError", while the failure itself
            // always uses code 1.
            extra.put("facebookError", error);
            notifyFailure(new HttpError(1, "load facebook interstitial loadad Exception ", extra));
        }
    };
}
