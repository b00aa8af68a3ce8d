package com.tormerio.commons.events;

import com.tormerio.commons.notification.NotificationObserver;

/** A {@link NotificationObserver} that takes each notification as a named event. */
public abstract class EventObserver implements NotificationObserver {

    public abstract void onEvent(String eventName);

    @Override
    public final void onReceive(String name) {
        onEvent(name);
    }
}
