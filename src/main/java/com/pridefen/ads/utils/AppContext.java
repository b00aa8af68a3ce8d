package com.pridefen.ads.utils;

import android.content.Context;

import com.tormerio.app.framework.AppFramework;

/** The application context the ad library works in: the one CTService.init was given. */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Before init, the app's own context. */
    public static Context getContext() {
        return context != null ? context : AppFramework.getContext();
    }
}
