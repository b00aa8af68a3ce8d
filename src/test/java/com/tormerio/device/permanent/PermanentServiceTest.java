package com.tormerio.device.permanent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import com.bridazo.test.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

/**
 * PermanentService2.start as OptimizerApplication calls it, then the service that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PermanentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A provider like the app's: the notification-toggle notification, or none while it is off.
     */
    static final class Provider implements PermanentService.NotificationProvider {
        Notification notification;

        @Override
        public Notification getNotification() {
            return notification;
        }

        @Override
        public int getNotificationId() {
            return 103912;
        }
    }

    /**
     * The service runs in ":work", beside the notification toggle it shows: the main process only
     * keeps its provider, and ":work" starts it.
     */
    private ServiceController<PermanentService> startAsTheApp(Provider provider) throws Exception {
        shadowOf(app).clearStartedServices();
        PermanentService2.start(false, true, "", provider);
        assertNull(shadowOf(app).getNextStartedService());

        TestDevice.setProcessName(app.getPackageName() + ":work");
        try {
            PermanentService2.start(false, true, "", provider);
        } finally {
            TestDevice.setProcessName(app.getPackageName());
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, PermanentService.class), started.getComponent());
        return Robolectric.buildService(PermanentService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void startRunsTheServiceInTheForegroundUnderTheProvidersNotification() throws Exception {
        Provider provider = new Provider();
        provider.notification = new Notification.Builder(app, "toggle").setContentTitle("Toggle").build();

        ShadowService service = shadowOf(startAsTheApp(provider).get());

        assertEquals(103912, service.getLastForegroundNotificationId());
        assertSame(provider.notification, service.getLastForegroundNotification());
    }

    @Test
    public void aLaterStartWithoutNotificationLeavesTheForeground() throws Exception {
        Provider provider = new Provider();
        provider.notification = new Notification.Builder(app, "toggle").setContentTitle("Toggle").build();
        ServiceController<PermanentService> controller = startAsTheApp(provider);

        // The toggle is turned off: the provider has no notification for the next start.
        provider.notification = null;
        controller.startCommand(0, 2);

        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }
}
