/*
 * Loads a single AdMob interstitial for an AdConfig. startLoad checks the ad id, then on the main
 * looper creates the InterstitialAd, attaches adListener and requests an ad. adListener reports
 * the loaded ad as a one-element list or maps the SDK error code to an HttpError. The
 * interstitialAd field is shared between the posted runnable and the listener.
 */
package com.bravoria.adadapter.AdmobInterstitialAdapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.bravoria.adadapter.AcbInterstitialAdapter;
import com.bravoria.adadapter.AdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.HttpError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdmobInterstitialAdapter extends AcbInterstitialAdapter {

    /**
     * Set on the main thread by startLoad and cleared in onAdLoaded after wrapping, so each load
     * creates a fresh instance.
     */
    protected InterstitialAd interstitialAd;

    protected AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
           
            AdmobInterstitialAd ad = new AdmobInterstitialAd(config, interstitialAd);
            List admobInterstitialAds = new ArrayList();
            admobInterstitialAds.add(ad);
            // The field is cleared before notifySuccess; the wrapped ad keeps its own reference,
            // and its constructor has already swapped in its own listener.
            interstitialAd = null;
            notifySuccess(admobInterstitialAds);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Map<String, Object> extrasMap = new HashMap<String, Object>();
            extrasMap.put("admobError", "");
            notifyFailure(new HttpError(getErrorType(errorCode), Integer.valueOf(errorCode).toString(), extrasMap));
        }
    };

    public AdmobInterstitialAdapter(final Context context, final AdConfig config) {
        super(context, config);
    }

    // Maps AdMob error codes to HttpError codes
    private static int getErrorType(int errorCode) {
        int errorType;
        switch (errorCode) {
            case 0:
                errorType = 6;
                break;
            case 1:
                errorType = 7;
                break;
            case 2:
                errorType = 2;
                break;
            case 3:
                errorType = 3;
                break;
            default:
                errorType = 1;
                break;
        }
        return errorType;
    }

    @Override
    public final boolean isValid() {
        boolean result;
        try {
            Class.forName("com.google.android.gms.ads.InterstitialAd");
            // Besides the SDK class being present, this requires API level 9 or higher.
            result = Build.VERSION.SDK_INT >= 9;
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

    @Override
    public final void startLoad() {
        if (config.adIds.length <= 0) {
            notifyFailure(new HttpError(12, "App id not set"));
            return;
        }
        // The SDK object is created and loaded inside a runnable posted to the application's main
        // looper, so startLoad returns before the request begins.
        Handler handler = new Handler(AppFramework.getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(config.adIds[0]);
                interstitialAd.setAdListener(adListener);
                new StringBuilder("onLoad(), Start Load AdmobInterstitialAd, interstitialAd = ").append(interstitialAd);

                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });
    }
}
