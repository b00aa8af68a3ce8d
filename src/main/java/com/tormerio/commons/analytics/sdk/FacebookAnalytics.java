package com.tormerio.commons.analytics.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;

import java.math.BigDecimal;
import java.util.Currency;

/** Facebook's app events, on when the settings give a Facebook app id. */
public final class FacebookAnalytics {

    public final boolean enabled;
    public final AppEventsLogger appEventsLogger;

    public FacebookAnalytics(Context context) {
        String appId = RemoteConfig.getString("libCommons", "Analytics", "FacebookAppId");
        enabled = !TextUtils.isEmpty(appId);
        if (enabled) {
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.sdkInitialize(context.getApplicationContext());
            appEventsLogger = AppEventsLogger.newLogger(context, appId);
        } else {
            appEventsLogger = null;
        }
    }

    public void activate(Context context) {
        if (enabled) {
            AppEventsLogger.activateApp(context);
        }
    }

    public void deactivate() {
        if (enabled) {
            AppEventsLogger.deactivateApp(AppFramework.getContext());
        }
    }

    /** Adds a purchase to the amount spent in its currency, kept with the app's analytics. */
    public static void recordPurchase(BigDecimal amount, Currency currency, Bundle params) {
        LocalStorage storage = LocalStorage.getInstance(AppFramework.getContext(), "libCommons_analytics");
        String key = "Purchased_" + currency.getCurrencyCode();
        BigDecimal total = new BigDecimal(storage.getString(key, "0")).add(amount);
        storage.putString(key, total.toPlainString());
    }
}
