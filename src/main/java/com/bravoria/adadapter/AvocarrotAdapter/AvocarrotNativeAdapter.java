/*
 * Loads native ads through the Avocarrot custom SDK. The config must hold two ids: the API token
 * first and the custom serve id second. startLoad builds an AvocarrotCustom whose sandbox mode and
 * verbose logging follow the Logger debug flag. Its listener turns each note into a
 * SpreadsheetAvocarrotNativeAd and forwards SDK clicks to handleExternalClick. The customAd field
 * is not cleared on success, so cancel still clears the SDK object after ads have been delivered.
 */
package com.bravoria.adadapter.AvocarrotAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.avocarrot.androidsdk.AvocarrotCustom;
import com.avocarrot.androidsdk.AvocarrotCustomListener;
import com.avocarrot.androidsdk.AvocarrotNote;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AvocarrotNativeAdapter extends BaseAdLoader {
    private AvocarrotCustom customAd;

    public AvocarrotNativeAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    @Override
    public final boolean isValid() {
        try {
            // Unlike the Appnext adapter, this check looks only at SDK presence and API level 9,
            // not at the process.
            Class.forName("com.avocarrot.androidsdk.AvocarrotCustom");
            if (Build.VERSION.SDK_INT >= 9) {
                return true;
            }
            return false;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public final void startLoad() {
        // Both ids are required. A config with one id fails with code 12.
        if (this.config.adIds.length < 2) {
            notifyFailure(new HttpError(12, "App id not set"));
            return;
        }
        String apiToken = this.config.adIds[0];
        String customServeId = this.config.adIds[1];
        this.customAd = new AvocarrotCustom(this.context, apiToken, customServeId);
        // Sandbox mode is on only when debug logging is enabled.
        this.customAd.setSandbox(Logger.isDebugEnabled());
        if (Logger.isDebugEnabled()) {
            this.customAd.setLogger(true, "ALL");
        }
        this.customAd.setListener(new AvocarrotCustomListener() {
            public final void onAdFailed(String errorMessage) {
                notifyFailure(new HttpError(1, errorMessage));
            }

            public final void onAdClicked(AvocarrotNote avocarrotNote) {
                // Any note's click is reported through the base loader's external-click path.
                handleExternalClick();
            }

            public final void onAdLoaded(List<AvocarrotNote> list) {
                if (list == null || list.size() == 0) {
                    notifyFailure(new HttpError(3, "Avocarrot ad is null"));
                    return;
                }
                List<AcbNativeAd> ads = new ArrayList<>();
                // The outer loader's context is captured once and shared by every wrapper.
                Context context = AvocarrotNativeAdapter.this.context;
                for (AvocarrotNote avocarrotNote : list) {
                    if (avocarrotNote != null) {
                        ads.add(new SpreadsheetAvocarrotNativeAd(config, context, avocarrotNote));
                    }
                }
                // If every entry was null, an empty list is still reported as success here.
                notifySuccess(ads);
            }
        });
        this.customAd.loadAds(this.config.countPerLoad);
    }

    @Override
    public final void cancel() {
        super.cancel();
        if (this.customAd != null) {
            // clear() releases the SDK object before the field is dropped.
            this.customAd.clear();
            this.customAd = null;
        }
    }
}
