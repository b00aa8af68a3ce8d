/*
 * Builds content URIs whose authority is the app's package name joined by a dot to a provider
 * class's fully qualified name, and reads query parameters from URIs.
 */
package com.tormerio.device.common.utils;

import android.content.ContentProvider;
import android.net.Uri;

import com.tormerio.app.framework.AppFramework;

public final class ProviderUtils<T extends ContentProvider> {
    public static <T> Uri getContentUri(Class<T> ProviderClass) {
        String authority = AppFramework.getContext().getPackageName() + "."
                + ProviderClass.getName();

        return Uri.parse("content://" + authority);
    }

    public static <T> Uri getContentUriWithPath(Class<T> providerClass, String... pathArray) {
        Uri result = ProviderUtils.getContentUri(providerClass);

        // Only pathArray[0] is appended; an empty array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i <= 0; i++) {
            result = Uri.withAppendedPath(result, pathArray[ 0 ]);
        }

        return result;
    }

    public static String getQueryParameter(Uri uri, String key) {
        String result = null;

        try {
            // An exception, such as on a non-hierarchical URI, is printed and yields null, as does
            // a missing key.
            result = uri.getQueryParameter(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
