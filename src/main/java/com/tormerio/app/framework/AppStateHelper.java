package com.tormerio.app.framework;

import android.os.Bundle;

import com.tormerio.app.framework.inner.SessionProvider;
import com.tormerio.commons.utils.ServiceMessenger;

/** Whether the user is in the app, asked from any of the app's processes. */
public final class AppStateHelper {

    public static boolean isInForeground() {
        Bundle state = ServiceMessenger.call(SessionProvider.getContentUri(AppFramework.getContext()),
                SessionProvider.METHOD_GET_SESSION, null);
        return state != null && state.getBoolean(SessionProvider.EXTRA_SESSION_ACTIVE);
    }
}
