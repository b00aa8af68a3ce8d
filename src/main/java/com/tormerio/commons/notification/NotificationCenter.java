package com.tormerio.commons.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process notifications by name. Observers are called on the main thread, in the order they
 * were added; an observer removed before delivery is not called.
 */
public final class NotificationCenter {

    private static final Map<String, List<NotificationObserver>> observers = new HashMap<>();
    private static Handler handler;

    public static void addObserver(String name, NotificationObserver observer) {
        synchronized (observers) {
            List<NotificationObserver> list = observers.get(name);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(name, list);
            }
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    /** Removes the observer from every name it was added for. */
    public static void removeObserver(NotificationObserver observer) {
        synchronized (observers) {
            for (List<NotificationObserver> list : observers.values()) {
                list.remove(observer);
            }
        }
    }

    public static void removeObserver(String name, NotificationObserver observer) {
        synchronized (observers) {
            List<NotificationObserver> list = observers.get(name);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    public static void sendNotification(final String name) {
        final List<NotificationObserver> targets;
        synchronized (observers) {
            List<NotificationObserver> list = observers.get(name);
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                for (NotificationObserver observer : targets) {
                    if (isAdded(name, observer)) {
                        observer.onReceive(name);
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mainHandler().post(delivery);
        }
    }

    private static boolean isAdded(String name, NotificationObserver observer) {
        synchronized (observers) {
            List<NotificationObserver> list = observers.get(name);
            return list != null && list.contains(observer);
        }
    }

    private static synchronized Handler mainHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
