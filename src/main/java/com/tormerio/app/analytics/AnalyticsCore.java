package com.tormerio.app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.attribution.AppsFlyerManager;
import com.tormerio.commons.attribution.InstallConversionListener;
import com.tormerio.commons.analytics.sdk.FacebookAnalytics;
import com.tormerio.commons.analytics.sdk.FlurryAnalytics;
import com.tormerio.commons.config.RemoteConfig;

import java.util.Map;

/**
 * The analytics SDKs behind {@link AnalyticsProvider}: Flurry for events, Facebook's app events
 * and AppsFlyer for attribution. Each one runs only when the settings give its key.
 */
final class AnalyticsCore {

    final FlurryAnalytics flurryAnalytics;
    final FacebookAnalytics facebookAnalytics;

    AnalyticsCore(Context context) {
        flurryAnalytics = new FlurryAnalytics(context);
        facebookAnalytics = new FacebookAnalytics(context);
        if (isAppsFlyerConfigured()) {
            AppsFlyerManager manager = AppsFlyerManager.getInstance(context);
            AppsFlyerLib.getInstance().registerConversionListener(context, new InstallConversionListener(manager));
        }
    }

    private static boolean isAppsFlyerConfigured() {
        return !TextUtils.isEmpty(RemoteConfig.getString("libCommons", "Analytics", "FlyerKey"));
    }

    /** A session of the user: Flurry's session and Facebook's activation. */
    void start(Context context) {
        flurryAnalytics.startSession();
        facebookAnalytics.activate(context);
    }

    void stop() {
        flurryAnalytics.endSession();
        facebookAnalytics.deactivate();
    }

    void startFlurry(Context context) {
        flurryAnalytics.startSession();
    }

    void stopFlurry() {
        flurryAnalytics.endSession();
    }

    static void logAppsFlyerEvent(String eventId, Map<String, Object> eventValue) {
        if (isAppsFlyerConfigured()) {
            AppsFlyerLib.getInstance().trackEvent(AppFramework.getContext(), eventId, eventValue);
        }
    }

    void logFacebookEvent(String eventName) {
        if (facebookAnalytics.enabled) {
            facebookAnalytics.appEventsLogger.logEvent(eventName);
        }
    }

    void logFacebookEvent(String eventName, double valueToSum) {
        if (facebookAnalytics.enabled) {
            facebookAnalytics.appEventsLogger.logEvent(eventName, valueToSum);
        }
    }

    void logFacebookEvent(String eventName, double valueToSum, Bundle params) {
        if (facebookAnalytics.enabled) {
            facebookAnalytics.appEventsLogger.logEvent(eventName, valueToSum, params);
        }
    }

    void logFacebookLoginEvent(Bundle params) {
        logFacebookEvent("fb_mobile_login", 0, params);
    }

    void logFacebookSpentCreditsEvent(Bundle params, double credits) {
        logFacebookEvent("fb_mobile_spent_credits", credits, params);
    }
}
