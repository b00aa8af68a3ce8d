/*
 * Loads one MoPub native ad for the first configured ad id and reports it to the base loader.
 * isValid requires both listed classes and API level 9 or higher. startLoad replaces any existing
 * MoPubNative and registers a static renderer bound to the library's container layout. It then
 * requests five named assets. The network listener wraps a loaded ad in a MopubLoadedNativeAd or
 * maps the SDK error code. The moPubNative field is shared with cancel, which destroys and clears
 * it.
 */
package com.bravoria.adadapter.MopubAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.bravoria.adadapter.IdentityNativeAd;
import com.bravoria.adadapter.R;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class MopubNativeAdapter extends BaseAdLoader {

    /**
     * Every name must load for isValid to pass; the first missing class ends the loop with false.
     */
    private static final String[] requiredClasses = new String[] {
            "com.mopub.nativeads.MoPubNative",
            "com.mopub.volley.RequestQueue",

    };

    private MoPubNative moPubNative;

    public MopubNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    public final boolean isValid() {
        try {
            // Test availability here...
            for (String clazz : requiredClasses) {
                Class.forName(clazz);
            }
        } catch (ClassNotFoundException e) {
            return false;
        }
        return Build.VERSION.SDK_INT >= 9;
    }

    @Override
    public final void startLoad() {
        if (config.adIds.length > 0) {

            // The previous object is destroyed first, so a second startLoad does not leave an
            // earlier MoPubNative alive next to the new one.
            if (null != moPubNative) {
                moPubNative.destroy();
                moPubNative = null;
            }
            moPubNative = new MoPubNative(context, config.adIds[0], new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd nativeAd) {
                    if (Logger.isDebugging()) {
                        new StringBuilder("onNativeLoad() called with: nativeAd = [")
                                .append(nativeAd).append("]");
                    }
                    MopubLoadedNativeAd ad = new MopubLoadedNativeAd(config, nativeAd);
                    List<IdentityNativeAd> loadedAds = new ArrayList<IdentityNativeAd>();
                    // An ad that is already destroyed is left out, so success can be reported with
                    // an empty list.
                    if (!nativeAd.isDestroyed()) {
                        loadedAds.add(ad);
                    }
                    notifySuccess(loadedAds);
                }

                @Override
                public void onNativeFail(NativeErrorCode nativeErrorCode) {
                    if (Logger.isDebugging()) {
                        new StringBuilder("onNativeFail() called with: errorMsg = [").append(nativeErrorCode).append("]");
                    }
                    // The SDK's numeric code becomes the HttpError code, and the enum's text
                    // becomes its message.
                    notifyFailure(new HttpError(nativeErrorCode.getIntCode(), nativeErrorCode.toString()));
                }
            });
            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE);

            RequestParameters requestParameters = new RequestParameters.Builder()
                    .desiredAssets(desiredAssets)
                    .build();

            // The renderer inflates R.layout.mopub_container_view and places the privacy icon in
            // the view with id privacy_infomation_icon_image.
            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                    new ViewBinder.Builder(R.layout.mopub_container_view)
                            .privacyInformationIconImageId(R.id.privacy_infomation_icon_image)
                            .build());
            // The renderer is registered before makeRequest, so it is in place when the request is
            // made.
            moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
            moPubNative.makeRequest(requestParameters);
        } else {
            notifyFailure(new HttpError(12, "App id not set"));
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        if (null != moPubNative) {
            moPubNative.destroy();
            // The field is cleared after destroy, so a second cancel or the next startLoad does
            // not destroy the same object again.
            moPubNative = null;
        }
    }
}
