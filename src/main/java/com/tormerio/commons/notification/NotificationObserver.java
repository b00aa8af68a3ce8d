package com.tormerio.commons.notification;

/** Receives the notifications of {@link NotificationCenter} that it was added for. */
public interface NotificationObserver {
    void onReceive(String name);
}
