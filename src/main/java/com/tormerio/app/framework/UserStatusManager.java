package com.tormerio.app.framework;

import android.os.Bundle;

import com.tormerio.app.framework.inner.SessionProvider;
import com.tormerio.commons.utils.ServiceMessenger;

/** The user's session as {@link SessionProvider} keeps it, from any of the app's processes. */
public final class UserStatusManager {

    /** The id of the current (or last) session, counted from 1; 0 before the first one. */
    public static int getCurrentSession() {
        Bundle state = ServiceMessenger.call(SessionProvider.getContentUri(AppFramework.getContext()),
                SessionProvider.METHOD_GET_SESSION, null);
        return state == null ? 0 : state.getInt(SessionProvider.EXTRA_SESSION_ID);
    }
}
