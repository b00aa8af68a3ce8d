package com.tormerio.app.analytics;

import android.content.Context;
import android.net.Uri;

/** Where {@link Analytics} sends its calls: {@link AnalyticsProvider}, in the app's main process. */
final class MessageTarget {

    /** The authority is the package name, a dot and the provider's full class name. */
    static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + "." + AnalyticsProvider.class.getName());
    }
}
