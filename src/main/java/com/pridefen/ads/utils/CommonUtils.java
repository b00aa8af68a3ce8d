package com.pridefen.ads.utils;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Map;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** The device's Android id, or "" when there is none. */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Appends the parameters to a URL, encoded; first tells whether the URL has no query yet, so the
     * first one starts with "?".
     */
    public static void appendParams(StringBuilder url, Map<String, String> params, boolean first) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(first ? '?' : '&').append(Uri.encode(param.getKey())).append('=')
                    .append(Uri.encode(param.getValue() == null ? "" : param.getValue()));
            first = false;
        }
    }
}
