package com.tormerio.app.alert;

/** An alert of the app that {@link AlertManager} knows by name. */
public final class Alert {

    /** Set when a session has started since the alert was registered. */
    public boolean sessionStarted;
}
