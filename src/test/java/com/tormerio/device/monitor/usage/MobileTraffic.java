package com.tormerio.device.monitor.usage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.bridazo.test.TestDevice;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The mobile data the usage monitor records in the tests: the phone on a mobile connection, the
 * traffic counters of each app's uid (TrafficStats'; the kernel's qtaguid and uid_stat files, read
 * first, are not there on the test host) in UidTrafficShadow, which tests name in their @Config,
 * and the app's sessions that make the monitor read them.
 */
public final class MobileTraffic {

    /**
     * TrafficStats with settable bytes per uid; Robolectric's own answers -1 (unsupported).
     */
    @Implements(TrafficStats.class)
    public static class UidTrafficShadow extends ShadowTrafficStats {
        public static final Map<Integer, Long> received = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            Long bytes = received.get(uid);
            return bytes == null ? TrafficStats.UNSUPPORTED : bytes;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return received.containsKey(uid) ? 0 : TrafficStats.UNSUPPORTED;
        }
    }

    private MobileTraffic() {
    }

    /**
     * The phone is on mobile data, and no app has used any yet.
     */
    public static void onMobileData() {
        UidTrafficShadow.received.clear();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Opens the app (a session start, which the manifest's UsageBroadcastReceiver passes to the
     * monitor) until done, again while a reading is under way (the monitor drops triggers then).
     */
    public static void openAppUntil(Callable<Boolean> done) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        TestDevice.repeatUntil(() -> app.sendBroadcast(new Intent("hs.app.session.SESSION_START")), done, 0);
    }

    /**
     * The start of today.
     */
    public static long today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
