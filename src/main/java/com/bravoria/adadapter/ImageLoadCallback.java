/*
 * Download listener for one resource of a loadResources call. onComplete and onError record the
 * outcome in the LoadState that the call's callbacks share, then log a success or failure event
 * naming the resource kind and whether it was a preload. The listener hears nothing until the last
 * resource of the call has finished.
 */
package com.bravoria.adadapter;

import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.libcommon.download.DownloadTask;

import java.util.List;

final class ImageLoadCallback implements DownloadTask.DownloadListener {
    final AcbNativeAd ad;
    final AcbNativeAd.AdLoadListener listener;
    final boolean preload;
    final int resType;
    final List resources;
    final AcbNativeAd.LoadState loadState;

    ImageLoadCallback(AcbNativeAd ad, AcbNativeAd.LoadState loadState, List resources,
                      AcbNativeAd.AdLoadListener listener, int resType, boolean preload) {
        this.ad = ad;
        this.loadState = loadState;
        this.resources = resources;
        this.listener = listener;
        this.resType = resType;
        this.preload = preload;
    }

    /**
     * When the count reaches the number of requested resources, failure is reported if any
     * download failed, otherwise success. With both resources requested, an icon error followed by
     * an image success gives onLoadFailed with the icon's error; if both fail, only the later
     * error is kept.
     */
    private void recordResult(HttpError httpError) {
        loadState.loadedCount++;
        if (httpError != null) {
            loadState.lastError = httpError;
        }
        if (loadState.loadedCount == resources.size() && listener != null) {
            if (loadState.lastError == null) {
                listener.onLoaded(ad);
            } else {
                listener.onLoadFailed(ad, loadState.lastError);
            }
        }
    }

    @Override
    public final void onComplete() {
        recordResult(null);
        String str = "load resource(";
        if (resType == com.bravoria.adadapter.AcbNativeAd.ICON_TYPE) {
            str = str + "icon";
        } else {
            str = str + "image";
        }
        str = str + ") success";
        if (resType == com.bravoria.adadapter.AcbNativeAd.ICON_TYPE) {
            Analytics.logEventWithKeyValues("AcbAdNative_Image", this.preload ? "Preload" : "AppLoad", "icon_success");
        } else if (resType == com.bravoria.adadapter.AcbNativeAd.IMAGE_TYPE) {
            Analytics.logEventWithKeyValues("AcbAdNative_Image", this.preload ? "Preload" : "AppLoad", "image_success");
        }
    }

    @Override
    public final void onError(HttpError httpError) {
        String stringBuilder ;
        HttpError httpError2 = httpError;
        // A null error is replaced so that recordResult never counts a failure as a success.
        if (httpError == null) {
            httpError2 = new HttpError(1, "Unknown error");
        }
        recordResult(httpError2);
        if (Logger.isDebugEnabled()) {
            stringBuilder = "load resource(";
            if (resType == com.bravoria.adadapter.AcbNativeAd.ICON_TYPE) {
                stringBuilder =  stringBuilder + "icon";
            } else {
                stringBuilder += "image";
            }
            stringBuilder = stringBuilder  + ") failed : " + httpError;
        }
        if (resType == com.bravoria.adadapter.AcbNativeAd.ICON_TYPE) {
            Analytics.logEventWithKeyValues("AcbAdNative_Image", this.preload ? "Preload" : "AppLoad", "icon_failure");
        } else if (resType == com.bravoria.adadapter.AcbNativeAd.IMAGE_TYPE) {
            Analytics.logEventWithKeyValues("AcbAdNative_Image", this.preload ? "Preload" : "AppLoad", "image_failure");
        }
    }
}
