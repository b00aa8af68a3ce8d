/*
 * Decides, for a given ad type, whether another ad load may start now, and records each allowed
 * load. Per-type queues of load timestamps are kept in memory, starting from the map created in
 * onCreate. call checks a queue's length and oldest entry against a cap and a time window read
 * from RemoteConfig. Because call is synchronized, the check and the recording happen as one step,
 * and the other provider methods do nothing.
 */
package com.bravoria.adadapter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerio.commons.config.RemoteConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class FrequencyCapProvider extends ContentProvider {
    private static final String METHOD_NAME_CAN_LOAD_AD = "canLoadAdAndRecordLoadingAd";
    private static final String PARAM_NAME_CAN_LOAD_AD = "CanLoadAd";
    private Map<AdConfig.AdType, Queue<Long>> timestampsByVendor;

    /**
     * The authority is the app's package name plus a fixed suffix.
     */
    public static Uri buildFrequencyCapUri(Context context) {
        StringBuilder sb = new StringBuilder("content://");
        sb.append(context.getPackageName());
        sb.append(".acb.adadpater.frequency_cap_provider");
        sb.append("/frequency_cap");
        return Uri.parse(sb.toString());
    }

    private static Bundle createLoadResultBundle(boolean canLoadAd) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_NAME_CAN_LOAD_AD, canLoadAd);
        return bundle;
    }

    /**
     * Returns a bundle holding the CanLoadAd flag for the load-check method, and null for any
     * other method name.
     */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (TextUtils.equals(method, METHOD_NAME_CAN_LOAD_AD)) {
            AdConfig.AdType adType = AdConfig.AdType.fromName(arg);
            int frequencyCap = RemoteConfig.getInt(
                    adType.maxLoad,
                    "adAdapter",
                    adType.name().toLowerCase(),
                    "frequencyCap");
            int frequencyTimeMinutes = RemoteConfig.getInt(
                    adType.loadsPerRequest,
                    "adAdapter",
                    adType.name().toLowerCase(),
                    "frequencyTime");
            // A negative window falls back to loadsPerRequest, while a window of zero leaves only
            // loads from the same millisecond inside it.
            if (frequencyTimeMinutes < 0) {
                frequencyTimeMinutes = adType.loadsPerRequest;
            }
            // A cap of zero or below means no limit, so the load is allowed and is not recorded.
            if (frequencyCap <= 0) {
                return createLoadResultBundle(true);
            }
            Queue<Long> timestamps = this.timestampsByVendor.get(adType);
            if (timestamps == null) {
                timestamps = new LinkedBlockingQueue<>();
                this.timestampsByVendor.put(adType, timestamps);
            }
            // With cap 3, a one-minute window and loads at 0s, 20s and 40s, a call at 50s finds
            // the oldest entry 50000 ms old, within 60000, so it is refused and nothing is
            // recorded.
            if (timestamps.size() >= frequencyCap) {
                long currentTimeMillis = System.currentTimeMillis();
                // The oldest recorded load is still inside the time window: the cap is reached
                if (currentTimeMillis - timestamps.peek() <= 60000L * frequencyTimeMinutes) {
                    new StringBuilder(
                            "fetchAds(), too frequency, break, vendor = ")
                            .append(adType).append(", current time millis = ").append(
                            currentTimeMillis);
                    return createLoadResultBundle(false);
                }
                // At 70s the oldest entry is past the window, so it is removed, along with any
                // later expired entries; the 20s entry is 50000 ms old and stays.
                timestamps.poll();
                while (timestamps.peek() != null && currentTimeMillis - timestamps.peek()
                        > 60000L * frequencyTimeMinutes) {
                    timestamps.poll();
                }
            }
            // The queue then holds 20s, 40s and 70s, so this load counts against later calls.
            timestamps.add(System.currentTimeMillis());
            return createLoadResultBundle(true);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        this.timestampsByVendor = new HashMap<>();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
