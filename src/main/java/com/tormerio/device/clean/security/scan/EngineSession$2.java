/*
 * Handles one request for engine information for a single ScanListener, apart from the
 * EngineSession's running flag and listener map. Once connected, it registers an engine-info
 * callback with the service. The info or any error is posted to the listener through the given
 * Handler, and the holder's listener is then removed from the shared connector instance. Its own
 * notifyError has no once-only guard, so each reported error reaches the listener.
 */
package com.tormerio.device.clean.security.scan;

import android.os.Handler;

import com.tormerio.device.clean.security.EngineInfoListener;
import com.tormerio.device.clean.security.HSSecurityEngineInfo;
import com.tormerio.device.clean.security.SecurityManager;
import com.tormerio.device.clean.security.SecurityService2;
import com.tormerio.device.clean.security.SecurityEngineConnector.ConnectionListener;
import com.tormerio.device.clean.security.SecurityEngineConnector.InstanceHolder;
import com.tormerio.device.clean.security.SecurityEngineConnector.ListenerHolder;

public final class EngineSession$2 implements ConnectionListener {

    final EngineSession session;

    final Handler handler;

    final SecurityManager.ScanListener listener;

    final ListenerHolder listenerHolder;

    public EngineSession$2(EngineSession engineSession, Handler handler, SecurityManager.ScanListener scanListener, ListenerHolder listenerHolder) {
        this.session = engineSession;
        this.handler = handler;
        this.listener = scanListener;
        this.listenerHolder = listenerHolder;
    }

    @Override
    public void onDisconnected() {
        notifyError(5, "Service Disconnected");
        InstanceHolder.getInstance().removeListener(this.listenerHolder.listener);
    }

    /**
     * Posts onError so the listener runs on the Handler's thread, tolerating a null listener, and
     * removes the connector listener right after queuing without waiting for the post to run.
     */
    void notifyError(final int code, final String message) {
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(code, message);
                }
            }
        });
        InstanceHolder.getInstance().removeListener(this.listenerHolder.listener);
    }

    @Override
    public void onConnected(SecurityService2 service) {
        try {
            service.registerEngineInfoListener((EngineInfoListener) new EngineInfoListener.Stub() {

                @Override
                public void onError(int errorCode, String message) {
                    EngineSession$2.this.notifyError(errorCode, message);
                }

                @Override
                public void onEngineInfo(final HSSecurityEngineInfo hSSecurityEngineInfo) {
                    // The info is delivered on the Handler's thread; the connector listener is
                    // removed right away, so the request ends after the first info event.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onEngineInfo(hSSecurityEngineInfo);
                            }
                        }
                    });
                    InstanceHolder.getInstance().removeListener(listenerHolder.listener);
                }
            });
        } catch (Exception errorException) {
            // Code 4 covers an exception from registering the callback; the message may be null.
            notifyError(4, errorException.getMessage());
            InstanceHolder.getInstance().removeListener(this.listenerHolder.listener);
        }

    }
}
