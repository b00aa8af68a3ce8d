/*
 * Requests native ads through the AppTracker SDK and turns its callbacks into the base loader's
 * success or failure. The first configured id is used to start the session. isValid checks that
 * the native ad class exists and that the API level is at least 9. startLoad installs the listener
 * before it opens the session and requests ads, so callbacks caused by those calls reach it.
 * cancel runs the base cancel first and then closes the session.
 */
package com.bravoria.adadapter.LeadboltAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.apptracker.android.nativead.ATNativeAdInfo;
import com.apptracker.android.nativead.ATNativeAdOptions;
import com.apptracker.android.nativead.ATNativeListener;
import com.apptracker.android.track.AppTracker;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import java.util.Collections;

public class LeadboltNativeAdapter extends BaseAdLoader {

    public LeadboltNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    public final boolean isValid() {
        try {
            // Test availability here...
            Class.forName("com.apptracker.android.nativead.ATNativeAd");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return Build.VERSION.SDK_INT >= 9;
    }

    @Override
    public final void startLoad() {
        if (config.adIds.length > 0) {
            // The listener is set through a static AppTracker call, so it is attached to the
            // AppTracker class and not to an object owned by this loader.
            AppTracker.setNativeListener(new ATNativeListener() {

                @Override
                public void onError(String exception) {
                    if (Logger.isDebugging()) {
                        new StringBuilder("onError() called with: exception = [").append(exception).append("]");
                    }
                }

                @Override
                public void onInit(boolean success) {
                    if (Logger.isDebugging()) {
                        new StringBuilder("onInit() called with: success = [").append(success).append("]");
                    }
                }

                @Override
                public void onLoad(Integer adIndex, ATNativeAdInfo adInfo) {
                    if (Logger.isDebugging()) {
                        new StringBuilder("onLoad() called with: adIndex = [").append(adIndex).append("], adInfo = [").append(adInfo).append("]");
                    }
                    // Each onLoad call reports a one-element list that wraps that adInfo; adIndex
                    // is not used.
                    notifySuccess(Collections.singletonList(new LeadboltNativeAd(config, adInfo)));
                }

                @Override
                public void onFailure(String error) {
                    if (Logger.isDebugging()) {
                        new StringBuilder("onFailure() called with: error = [").append(error).append("]");
                    }
                    // Every failure message maps to CODE_AD_IS_NULL with no message.
                    notifyFailure(new HttpError(HttpError.CODE_AD_IS_NULL, null));
                }
            });

            AppTracker.startSession(context, config.adIds[0]);
            ATNativeAdOptions options = new ATNativeAdOptions();
            // The requested size is 1200 by 627 pixels, a ratio of about 1.91 to 1.
            options.setWidth(1200);
            options.setHeight(627);
            AppTracker.loadNativeAds(options);
        } else {
            // With an empty id array no listener is set and no session is started; failure code 12
            // is reported at once.
            notifyFailure(new HttpError(12, "App id not set"));
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        // closeSession is called on every cancel, whether or not startLoad opened a session.
        AppTracker.closeSession(context,true);
    }
}
