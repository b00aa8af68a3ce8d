package com.tormerio.app.framework.inner;

import android.content.Context;
import android.net.Uri;

/** The URIs that {@link SessionProvider} notifies when a session starts and ends. */
public final class SessionUriHelper {

    public static Uri getSessionStartUri(Context context) {
        return Uri.withAppendedPath(SessionProvider.getContentUri(context), "session_start");
    }

    public static Uri getSessionEndUri(Context context) {
        return Uri.withAppendedPath(SessionProvider.getContentUri(context), "session_end");
    }
}
