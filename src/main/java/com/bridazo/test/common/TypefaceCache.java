/*
 * Loads fonts from the app's assets once per path and serves later requests from a static map for
 * the life of the process.
 */
package com.bridazo.test.common;

import android.graphics.Typeface;

import com.tormerio.app.framework.AppFramework;

import java.util.HashMap;
import java.util.Map;

public final class TypefaceCache {
    private static Map<String, Typeface> cache = new HashMap();

    public static Typeface getTypeface(String assetPath) {
        Typeface typeface = (Typeface) cache.get(assetPath);
        if (typeface != null) {
            return typeface;
        }
        // A load that throws leaves nothing cached, so the next call for that path tries again.
        typeface = Typeface.createFromAsset(AppFramework.getContext().getAssets(), assetPath);
        cache.put(assetPath, typeface);
        return typeface;
    }
}
