/*
 * Reacts to session start and end broadcasts by updating the clean flags and the end time held
 * through JunkDataManager.
 */
package com.bridazo.test.module.junkclean.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerio.commons.config.RemoteConfig;

public class JunkReceiver extends BroadcastReceiver {
    /**
     * Same config path as JunkDataManager's expireTime, read with getInteger and turned from
     * minutes into milliseconds.
     */
    private static final long expireTime = RemoteConfig.getInteger(new String[]{"Application", "Modules", "Junk", "ExpireTime"}) * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // On session end, a pending real-clean flag is cleared and the time stored, so the next
        // start can measure from it.
        if ("hs.app.session.SESSION_END".equals(intent.getAction())) {
            if (JunkDataManager.isRealCleanInCurrentSession()) {
                JunkDataManager.setRealCleanInCurrentSession(false);
                JunkDataManager.updateSessionEndTime();
            }
        } else if ("hs.app.session.SESSION_START".equals(intent.getAction())) {
            // True only if the stored end time is less than expireTime ago: with 120000, an end
            // 90000 ms ago gives true. A time never stored reads as 0, so the difference is the
            // whole clock value and the result is false.
            JunkDataManager.setCleanValidInCurrentSession(System.currentTimeMillis() - JunkDataManager.getRealCleanInSessionEndTime() < expireTime);
            // This runs after the validity check, so the check above uses the older stamp, not
            // this one.
            if (JunkDataManager.isRealCleanInCurrentSession()) {
                JunkDataManager.setRealCleanInCurrentSession(false);
                JunkDataManager.updateSessionEndTime();
            }
        }
    }
}
