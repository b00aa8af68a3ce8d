package com.tormerio.commons.utils;

import android.net.Uri;
import android.os.Bundle;

import com.tormerio.app.framework.AppFramework;

/** Calls a method of a content provider of the app, in whichever process it runs. */
public final class ServiceMessenger {

    /** Returns the provider's answer, or null when the provider cannot be reached. */
    public static Bundle call(Uri uri, String method, Bundle extras) {
        try {
            return AppFramework.getContext().getContentResolver().call(uri, method, null, extras);
        } catch (Exception e) {
            if (Logger.isDebugging()) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
