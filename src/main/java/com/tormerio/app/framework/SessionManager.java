package com.tormerio.app.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.inner.SessionProvider;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.utils.ServiceMessenger;

/**
 * Tracks the user's session from the activities of the main process: a session starts when the
 * first activity starts and ends when the last started one stops. Each start and end is stored in
 * {@link SessionProvider} (which tells its observers), broadcast to the app's processes with the
 * framework permission, and sent on {@link NotificationCenter} in this process.
 */
public final class SessionManager {

    public static final String ACTION_SESSION_START = "hs.app.session.SESSION_START";
    public static final String ACTION_SESSION_END = "hs.app.session.SESSION_END";
    public static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    static final String NOTIFICATION_SESSION_START = "hs.diverse.session.SESSION_START";
    static final String NOTIFICATION_SESSION_END = "hs.diverse.session.SESSION_END";

    private static int startedActivities;

    /** Sessions follow started activities only, so creating an activity marks nothing. */
    public static void activityCreated() {
    }

    public static void activityDestroyed() {
    }

    public static void activityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            changeSession(activity, true);
        }
    }

    /** backPressed tells whether the activity was left with Back; the session ends either way. */
    public static void activityStopped(Activity activity, boolean backPressed) {
        if (startedActivities > 0 && --startedActivities == 0) {
            changeSession(activity, false);
        }
    }

    public static boolean isSessionActive() {
        return startedActivities > 0;
    }

    private static void changeSession(Activity activity, boolean start) {
        Context context = activity.getApplicationContext();
        Bundle result = ServiceMessenger.call(SessionProvider.getContentUri(context),
                start ? SessionProvider.METHOD_START_SESSION : SessionProvider.METHOD_END_SESSION, null);
        Intent intent = new Intent(start ? ACTION_SESSION_START : ACTION_SESSION_END);
        intent.setPackage(context.getPackageName());
        if (result != null) {
            intent.putExtra(EXTRA_SESSION_ID, result.getInt(SessionProvider.EXTRA_SESSION_ID));
        }
        context.sendBroadcast(intent, AppPermissions.getSessionPermission(context));
        NotificationCenter.sendNotification(start ? ACTION_SESSION_START : ACTION_SESSION_END);
        NotificationCenter.sendNotification(start ? NOTIFICATION_SESSION_START : NOTIFICATION_SESSION_END);
        if (start) {
            Analytics.start();
        } else {
            Analytics.stop();
        }
    }
}
