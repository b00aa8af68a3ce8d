/*
 * Reacts to broadcasts. On a connectivity change it makes sure the junk clean manager singleton
 * exists and refreshes its caches. On a session start it loads the remote config, directly when
 * already on the main thread and otherwise by posting to the current thread's looper. Session end
 * is accepted but does nothing.
 */
package com.tormerio.device.clean.junk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Refreshes the junk caches on network changes and loads the remote config when an app session starts.
 */
public class JunkBroadcastReceiver extends BroadcastReceiver {

    public JunkBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // A null intent, or one with a null or empty action, is dropped before the switch, because
        // switching on a null string would throw.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                // Makes sure the manager instance exists before refreshing.
                JunkCleanManager.InstanceHolder.getInstance();
                JunkCleanManager.refreshCache();
                break;
            // Other actions fall through the switch untouched.
            case "hs.app.session.SESSION_START":
                final JunkCleanManager junkCleanManager = JunkCleanManager.InstanceHolder.getInstance();

                // 加载远程配置
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    junkCleanManager.loadRemoteConfig();
                } else {
                    new Handler(Looper.myLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            junkCleanManager.loadRemoteConfig();
                        }
                    });
                }
                break;
            case "hs.app.session.SESSION_END":
                break;
        }
    }

}
