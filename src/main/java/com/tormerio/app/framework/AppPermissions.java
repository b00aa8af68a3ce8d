package com.tormerio.app.framework;

import android.content.Context;

/** The permission that the framework's broadcasts (session, settings) are sent with. */
public final class AppPermissions {

    /** Declared in the app's manifest with protection level signature. */
    public static String getSessionPermission(Context context) {
        return context.getPackageName() + ".permission.SESSION";
    }
}
