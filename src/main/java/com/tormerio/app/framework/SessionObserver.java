package com.tormerio.app.framework;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.app.framework.inner.SessionUriHelper;

/**
 * Hands session starts and ends to a listener, from content observers that the owner registers on
 * {@link SessionUriHelper}'s URIs.
 */
public final class SessionObserver {

    public final Context context;
    final SessionListener listener;
    public SessionStartContentObserver sessionStartObserver;
    public SessionEndContentObserver sessionEndObserver;

    public SessionObserver(Context context, SessionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public interface SessionListener {
        void onSessionStart(int newSessionId);

        void onSessionEnd();
    }

    public static final class SessionStartContentObserver extends ContentObserver {
        private final SessionObserver observer;

        public SessionStartContentObserver(SessionObserver observer) {
            super(new Handler(Looper.getMainLooper()));
            this.observer = observer;
        }

        @Override
        public void onChange(boolean selfChange) {
            observer.listener.onSessionStart(UserStatusManager.getCurrentSession());
        }
    }

    public static final class SessionEndContentObserver extends ContentObserver {
        private final SessionObserver observer;

        public SessionEndContentObserver(SessionObserver observer) {
            super(new Handler(Looper.getMainLooper()));
            this.observer = observer;
        }

        @Override
        public void onChange(boolean selfChange) {
            observer.listener.onSessionEnd();
        }
    }
}
