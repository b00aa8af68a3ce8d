/*
 * Receives the cross-process calls sent by Analytics and dispatches them by method name to
 * AnalyticsCore, Flurry and Facebook logging. onCreate builds the AnalyticsCore that every branch
 * of call reads, and the platform runs it before any call. Generic events get user type, segment
 * and channel parameters before they go to Flurry. When Flurry does not record an event, a cache
 * task is the fallback. The ContentProvider data methods are no-ops; only call does work, and it
 * always returns an empty Bundle.
 */
package com.tormerio.app.analytics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.tormerio.app.util.AppVersionUtils;
import com.tormerio.commons.analytics.sdk.CacheFlurryEventTask;
import com.tormerio.commons.analytics.sdk.FacebookAnalytics;
import com.tormerio.commons.analytics.sdk.FlurryAnalytics;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.utils.Logger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import junit.framework.Assert;

public class AnalyticsProvider extends ContentProvider {

    private static final String METHOD_START = "METHOD_START";
    private static final String METHOD_STOP = "METHOD_STOP";
    private static final String METHOD_START_FLURRY = "METHOD_START_FLURRY";
    private static final String METHOD_STOP_FLURRY = "METHOD_STOP_FLURRY";
    private static final String METHOD_LOG_EVENT = "METHOD_LOG_EVENT";
    private static final String METHOD_LOG_APPFLYER_EVENT = "METHOD_LOG_APPFLYER_EVENT";
    private static final String METHOD_LOG_FB_IAP_USD_PURCHASE_EVENT = "METHOD_LOG_FB_IAP_USD_PURCHASE_EVENT";
    private static final String METHOD_LOG_FB_EVENT = "METHOD_LOG_FB_EVENT";
    private static final String METHOD_LOG_FB_LOGIN_EVENT = "METHOD_LOG_FB_LOGIN_EVENT";
    private static final String METHOD_LOG_FB_SPENT_CREDITS_EVENT = "METHOD_LOG_FB_SPENT_CREDITS_EVENT";

    /**
     * These are Bundle keys shared with callers. Each method reads only the keys used in its own
     * branch.
     */
    public static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    public static final String EXTRA_EVENT_VALUE = "EXTRA_EVENT_VALUE";
    public static final String EXTRA_PRODUCT_IDENTIFIER = "EXTRA_PRODUCT_IDENTIFIER";
    public static final String EXTRA_PURCHASE_AMOUNT = "EXTRA_PURCHASE_AMOUNT";
    public static final String EXTRA_EVENT_NAME = "EXTRA_EVENT_NAME";
    public static final String EXTRA_VALUE_TO_SUM = "EXTRA_VALUE_TO_SUM";
    public static final String EXTRA_CREDITS = "EXTRA_CREDITS";

    @Override
    public boolean onCreate() {
        core = new AnalyticsCore(getContext());
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_START.equals(method)) {
            core.start(getContext());
        } else if (METHOD_STOP.equals(method)) {
            core.stop();
        } else if (METHOD_START_FLURRY.equals(method)) {
            core.startFlurry(getContext());
        } else if (METHOD_STOP_FLURRY.equals(method)) {
            core.stopFlurry();
        } else if (METHOD_LOG_EVENT.equals(method)) {
            // Every branch except the four start/stop methods reads extras, so those calls need a
            // non-null Bundle.
            String eventId = extras.getString(EXTRA_EVENT_ID);
            Map eventValue = (Map) extras.getSerializable(EXTRA_EVENT_VALUE);
            AnalyticsCore analyticsCore = core;
            Map params = new HashMap<>();
            // The base parameters are added first, so they always fit inside the parameter limit.
            // Whatever room is left goes to the caller's values.
            if (AppVersionUtils.isNewUser()) {
                params.put("UserType", "NewUser");
            } else {
                params.put("UserType", "OldUser");
            }
            params.put("UserSegment", RemoteConfig.optString("NormalUser", "SegmentName"));
            params.put("3rdChannel", RemoteConfig.optString("GP", "libCommons", "Market", "3rdChannel"));
            CommonEventParams.merge(params, eventValue);
            if (eventValue != null && eventValue.size() > 0) {
                // Flurry takes at most 10 parameters per event.
                int remaining = 10 - params.size();
                Iterator iterator = eventValue.entrySet().iterator();
                // Caller entries are copied until the map holds 10. With only the three base
                // entries and nothing added by merge, remaining is 7, so an event with 9 values
                // loses 2. Which entries are lost depends on the map's iteration order. If params
                // already hold 10 or more, nothing is copied.
                for (; iterator.hasNext() && remaining > 0; remaining--) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    params.put(entry.getKey(), entry.getValue());
                }
                // Entries left over mean some were dropped. In debug builds this always-failing
                // assertion surfaces it; in release builds they are dropped silently.
                if (iterator.hasNext() && Logger.isDebugging()) {
                    Assert.assertEquals("Flurry Event params >10", 1, 2);
                }
            }
            FlurryAnalytics flurry = analyticsCore.flurryAnalytics;
            // With no active session, logEvent is not attempted at all. In that case, or when
            // Flurry reports any status other than recorded, the event goes to
            // CacheFlurryEventTask on the Flurry handler. A null eventId is neither logged nor
            // cached.
            if (eventId != null && (!FlurryAgent.isSessionActive()
                    || FlurryEventRecordStatus.kFlurryEventRecorded != FlurryAgent.logEvent(eventId, params))) {
                new StringBuilder("logEvent(), cache a new FlurryItem, event id = ").append(eventId).append(", value = ")
                        .append(params);
                flurry.handler.post(new CacheFlurryEventTask(flurry, eventId, params));
            }
        } else if (METHOD_LOG_APPFLYER_EVENT.equals(method)) {
            String eventId = extras.getString(EXTRA_EVENT_ID);
            @SuppressWarnings("unchecked")
            Map<String, Object> eventValue = (Map<String, Object>) extras.getSerializable(EXTRA_EVENT_VALUE);
            AnalyticsCore.logAppsFlyerEvent(eventId, eventValue);
        } else if (METHOD_LOG_FB_EVENT.equals(method)) {
            String eventName = extras.getString(EXTRA_EVENT_NAME);
            // The Facebook call depends on which optional keys are present. Both keys give a
            // valued event with parameters. Parameters alone go straight to the app events logger.
            // A value alone, or neither key, uses the matching AnalyticsCore overload.
            if (extras.containsKey(EXTRA_EVENT_VALUE) && extras.containsKey(EXTRA_VALUE_TO_SUM)) {
                core.logFacebookEvent(eventName, extras.getDouble(EXTRA_VALUE_TO_SUM), extras.getBundle(EXTRA_EVENT_VALUE));
            } else if (extras.containsKey(EXTRA_EVENT_VALUE)) {
                AnalyticsCore analyticsCore = core;
                Bundle eventValue = extras.getBundle(EXTRA_EVENT_VALUE);
                FacebookAnalytics facebook = analyticsCore.facebookAnalytics;
                // The event is logged only when Facebook analytics is enabled and its logger
                // exists; otherwise it is dropped.
                if (facebook.enabled && facebook.appEventsLogger != null) {
                    facebook.appEventsLogger.logEvent(eventName, eventValue);
                }
            } else if (extras.containsKey(EXTRA_VALUE_TO_SUM)) {
                core.logFacebookEvent(eventName, extras.getDouble(EXTRA_VALUE_TO_SUM));
            } else {
                core.logFacebookEvent(eventName);
            }
        } else if (METHOD_LOG_FB_IAP_USD_PURCHASE_EVENT.equals(method)) {
            AnalyticsCore analyticsCore = core;
            String productIdentifier = extras.getString(EXTRA_PRODUCT_IDENTIFIER);
            // The amount arrives as a serialized BigDecimal. It is always reported in USD, with
            // the product identifier as fb_content_id.
            BigDecimal purchaseAmount = (BigDecimal) extras.getSerializable(EXTRA_PURCHASE_AMOUNT);
            FacebookAnalytics facebook = analyticsCore.facebookAnalytics;
            if (facebook.enabled && facebook.appEventsLogger != null) {
                Bundle purchaseParams = new Bundle();
                purchaseParams.putString("fb_content_id", productIdentifier);
                facebook.appEventsLogger.logPurchase(purchaseAmount, Currency.getInstance("USD"), purchaseParams);
                FacebookAnalytics.recordPurchase(purchaseAmount, Currency.getInstance("USD"), purchaseParams);
            }
        } else if (METHOD_LOG_FB_LOGIN_EVENT.equals(method)) {
            core.logFacebookLoginEvent(extras.getBundle(EXTRA_EVENT_VALUE));
        } else if (METHOD_LOG_FB_SPENT_CREDITS_EVENT.equals(method)) {
            core.logFacebookSpentCreditsEvent(extras.getBundle(EXTRA_EVENT_VALUE), extras.getDouble(EXTRA_CREDITS));
        }

        // Callers get no result data. An unknown method name is ignored and also returns this
        // empty Bundle.
        return new Bundle();
    }

    /**
     * Data access is not supported; this provider only serves call.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    private AnalyticsCore core;

}
