package com.tormerio.app.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.TestDevice;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.inner.SessionUriHelper;
import com.tormerio.commons.config.RemoteConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationHoldsTheContextAndTheSettings() {
        assertSame(app, AppFramework.getContext());
        assertEquals(app.getPackageName(), AppFramework.getProcessName());
        assertEquals(AppFramework.LaunchInfo.LAUNCH_FIRST_SINCE_INSTALLATION, AppFramework.getLaunchInfo().launchType);
        assertEquals(0, RemoteConfig.getInteger(7, "libRtot", "RequestPercentage"));
    }

    @Test
    public void sessionRunsFromTheFirstStartedActivityToTheLastStopped() {
        final List<String> heard = new ArrayList<>();
        // Registered the way OptimizerApplication registers its session listeners.
        SessionObserver observer = new SessionObserver(app, new SessionObserver.SessionListener() {
            @Override
            public void onSessionStart(int newSessionId) {
                heard.add("onSessionStart " + newSessionId);
            }

            @Override
            public void onSessionEnd() {
                heard.add("onSessionEnd");
            }
        });
        observer.sessionStartObserver = new SessionObserver.SessionStartContentObserver(observer);
        observer.sessionEndObserver = new SessionObserver.SessionEndContentObserver(observer);
        app.getContentResolver().registerContentObserver(SessionUriHelper.getSessionStartUri(app), true, observer.sessionStartObserver);
        app.getContentResolver().registerContentObserver(SessionUriHelper.getSessionEndUri(app), true, observer.sessionEndObserver);
        TestDevice.hearSessionBroadcasts(heard);

        ActivityController<BaseDialogActivity> first = Robolectric.buildActivity(BaseDialogActivity.class).setup();
        ActivityController<BaseDialogActivity> second = Robolectric.buildActivity(BaseDialogActivity.class).setup();
        first.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStateHelper.isInForeground());
        assertEquals(1, UserStatusManager.getCurrentSession());

        second.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SessionManager.isSessionActive());
        assertFalse(AppStateHelper.isInForeground());
        assertEquals(4, heard.size());
        assertTrue(heard.contains("onSessionStart 1"));
        assertTrue(heard.contains(SessionManager.ACTION_SESSION_START));
        assertTrue(heard.contains("onSessionEnd"));
        assertTrue(heard.contains(SessionManager.ACTION_SESSION_END));
    }

    @Test
    public void loggedEventReachesTheAnalyticsProvider() throws Exception {
        Analytics.logEventWithKeyValues("Framework_Test_Event", "Key", "Value");
        // Flurry has no key in the settings, so the provider caches the event for a later session.
        File cache = new File(app.getFilesDir(), "flurry_event_cache.json");
        String cached = "";
        for (long start = System.currentTimeMillis(); !cached.contains("Framework_Test_Event") && TestDevice.inTime(start); ) {
            Thread.sleep(50);
            cached = cache.exists() ? new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(cached, cached.contains("Framework_Test_Event"));
        assertTrue(cached, cached.contains("\"Key\":\"Value\""));
        assertTrue(cached, cached.contains("\"UserType\""));
    }
}
