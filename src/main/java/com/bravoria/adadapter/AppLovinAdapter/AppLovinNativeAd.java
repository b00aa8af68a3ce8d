/*
 * Presents one parsed AppLovin ad, held in an AppLovinNativeInfo, through the AcbNativeAd getters
 * and tracks its impression and clicks. registerViews sends the impression URL and attaches click
 * listeners that open the click URL and then report the click through handleClick. The getters
 * return an empty string only when nativeInfo itself is null. A field the server reply lacked
 * comes back as null.
 */
package com.bravoria.adadapter.AppLovinAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.AdConfig;
import com.tormerio.commons.http.HttpRequest;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import java.util.List;

public final class AppLovinNativeAd extends AcbNativeAd {

    private Context context;
    private AppLovinNativeInfo nativeInfo;

    public AppLovinNativeAd(Context context, AdConfig adConfig, AppLovinNativeInfo nativeInfo) {
        super(adConfig);
        this.context = context;
        this.nativeInfo = nativeInfo;
    }

    /**
     * Nothing needs preparing, because all content is already parsed into nativeInfo before this
     * object exists.
     */
    @Override
    public final void prepareAd() {

    }

    @Override
    public final String getAdType() {
        return "";
    }

    /**
     * Call this when the ad is shown. The impression request goes out on every call, so calling it
     * twice sends two impression requests.
     */
    @Override
    public final void registerViews(final View mainView, final List<View> clickViews) {
        HttpRequest impressionRequest = new HttpRequest(nativeInfo.impressionUrl);
        // The success and error callbacks only build debug messages. The outcome of the impression
        // request changes no state on this ad.
        impressionRequest.setErrorListener(new HttpRequest.ErrorListener() {
            @Override
            public void onSuccess(HttpRequest hsHttpConnection) {
                if (hsHttpConnection != null) {
                    if (Logger.isDebugging()) {
                        new StringBuilder("onRegister().onConnectionFinished() hsHttpConnection.getResponseCode() = ").append(hsHttpConnection.responseCode);
                    }
                }
            }

            @Override
            public void onError(HttpError hsError) {
                if(hsError != null) {
                    if (Logger.isDebugging()) {
                        new StringBuilder("onRegister().onConnectionFailed(), hsError.getMessage() = ").append(hsError.getMessage());
                    }
                }
            }
        });
        impressionRequest.executeAsync();

        // setOnClickListener replaces any listener each view already had. An empty clickViews list
        // still sends the impression but makes nothing clickable.
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nativeInfo != null) {
                        if (Logger.isDebugging()) {
                            new StringBuilder("onRegister().onClick(), nativeInfo.getClickUrl() = ").append(nativeInfo.clickUrl);
                        }
                        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer.
                        // handleClick runs after the start attempt. If no app can open the URL,
                        // the click is still counted.
                        if (context != null) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeInfo.clickUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (RuntimeException e) {
                                if (Logger.isDebugging()) {
                                    new StringBuilder("onRegister().onClick(), startActivity failed: ").append(e.getMessage());
                                }
                            }
                            handleClick();
                        }
                    }
                }
            });
        }
    }

    @Override
    public final String getBody() {
        // The rating, video URL and completion URL are parsed into nativeInfo, but none of these
        // getters returns them.
        return nativeInfo == null ? "" : nativeInfo.description;
    }

    @Override
    public final String getTitle() {
        return nativeInfo == null ? "" : nativeInfo.title;
    }

    @Override
    public final String getSubTitle() {
        return "";
    }

    @Override
    public final String getImageUrl() {
        return nativeInfo == null ? "" : nativeInfo.imageUrl;
    }

    @Override
    public final String getIconUrl() {
        return nativeInfo == null ? "" : nativeInfo.iconUrl;
    }

    @Override
    public final String getActionText() {
        return nativeInfo == null ? "" : nativeInfo.callToAction;
    }
}
