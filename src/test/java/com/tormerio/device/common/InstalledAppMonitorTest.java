package com.tormerio.device.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bridazo.test.TestDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The installed-app list of a process, loaded at first use and kept by the system's package
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppMonitorTest {

    private static List<String> listed(InstalledAppMonitor monitor) {
        List<String> names = new ArrayList<>();
        for (HSAppInfo info : monitor.getInstalledApps(HSAppInfo.class, null)) {
            if (info.packageName.startsWith("com.example.")) {
                names.add(info.packageName);
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void aRemovedAppLeavesTheLoadedListAndTheOthersStay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.install("com.example.maps", "Maps");
        TestDevice.install("com.example.radio", "Radio");
        final InstalledAppMonitor monitor = InstalledAppMonitor.InstanceHolder.getInstance();
        TestDevice.waitFor(() -> listed(monitor).size() == 2);

        shadowOf(app.getPackageManager()).deletePackage("com.example.radio");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.radio")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("com.example.maps"), listed(monitor));
    }
}
