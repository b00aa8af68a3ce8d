package com.bridazo.test.module.batterysaver.ignorelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.TestDevice;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The battery saver's ignore list, as the settings screen opens it: apps are added from the
 * installed ones (the system's own left out), kept in BatterySaverContentProvider, and taken off
 * by a swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverIgnoreListTest {

    private static final String MAPS = "com.example.ignore.maps";
    private static final String RADIO = "com.example.ignore.radio";
    private static final String VENDOR_HEALTH = "com.huawei.health";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        install(MAPS, "Maps");
        install(RADIO, "Radio");
        install(VENDOR_HEALTH, "Health");
        InstalledAppCache.init();
        InstalledAppCache.getInstance().loadInstalledApps();
        TestDevice.waitFor(() -> cached(MAPS, RADIO, VENDOR_HEALTH), 10, 0);
    }

    private static boolean cached(String... packageNames) {
        List<String> cached = new ArrayList<>();
        for (ApplicationInfo info : InstalledAppCache.getInstance().getAppList()) {
            cached.add(info.packageName);
        }
        return cached.containsAll(Arrays.asList(packageNames));
    }

    /**
     * Installs a launchable app.
     */
    private void install(String packageName, String label) {
        TestDevice.install(packageName, label);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(0xFF3F51B5));
        TestDevice.addLauncher(packageName);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The labels the add screen offers, after ticking the ones given.
     */
    private static List<String> offeredAndTick(BatterySaverIgnoreListAddActivity add, String... tick) {
        ListView list = (ListView) add.findViewById(R.id.all_app_listview);
        shadowOf(list).populateItems();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String label = ((TextView) row.findViewById(R.id.app_name)).getText().toString();
            labels.add(label);
            if (Arrays.asList(tick).contains(label)) {
                ((CheckBox) row.findViewById(R.id.item_check)).performClick();
            }
        }
        Collections.sort(labels);
        return labels;
    }

    private static List<String> listed(BatterySaverIgnoreListActivity ignoreList) {
        RecyclerView list = (RecyclerView) ignoreList.findViewById(R.id.ignore_list_recyclerview);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.ignore_app_name)).getText().toString());
        }
        return labels;
    }

    @Test
    public void anAppAddedToTheIgnoreListIsKeptUntilSwipedOff() {
        ActivityController<BatterySaverIgnoreListActivity> controller = Robolectric.buildActivity(
                BatterySaverIgnoreListActivity.class, new Intent(app, BatterySaverIgnoreListActivity.class)).setup();
        BatterySaverIgnoreListActivity ignoreList = controller.get();
        idle();
        assertEquals(View.VISIBLE, ignoreList.findViewById(R.id.ignore_app_decription).getVisibility());

        ignoreList.findViewById(R.id.add_button).performClick();
        Intent addIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(BatterySaverIgnoreListAddActivity.class.getName(), addIntent.getComponent().getClassName());
        ActivityController<BatterySaverIgnoreListAddActivity> add = Robolectric.buildActivity(
                BatterySaverIgnoreListAddActivity.class, addIntent).setup();
        // The phone maker's own app is not offered.
        List<String> offered = offeredAndTick(add.get(), "Radio");
        assertTrue(offered.containsAll(Arrays.asList("Maps", "Radio")));
        assertFalse(offered.contains("Health"));
        add.get().findViewById(R.id.confirm_button).performClick();
        assertTrue(add.get().isFinishing());
        add.pause().stop().destroy();
        assertEquals(Collections.singletonList(RADIO), BatterySaverContentProvider.getIgnoreList(app));

        // Back on the list, Radio is there, and the add screen no longer offers it.
        controller.pause().resume();
        idle();
        assertEquals(Collections.singletonList("Radio"), listed(ignoreList));
        assertEquals(View.GONE, ignoreList.findViewById(R.id.ignore_app_decription).getVisibility());
        ActivityController<BatterySaverIgnoreListAddActivity> again = Robolectric.buildActivity(
                BatterySaverIgnoreListAddActivity.class, addIntent).setup();
        offered = offeredAndTick(again.get());
        assertTrue(offered.contains("Maps"));
        assertFalse(offered.contains("Radio"));
        // Nothing ticked: nothing changes.
        again.get().findViewById(R.id.confirm_button).performClick();
        again.pause().stop().destroy();
        assertEquals(Collections.singletonList(RADIO), BatterySaverContentProvider.getIgnoreList(app));

        // Swiping the row away takes the app off the list.
        ignoreList.onItemSwipe(0);
        idle();
        assertEquals(new ArrayList<String>(), BatterySaverContentProvider.getIgnoreList(app));
        assertEquals(View.VISIBLE, ignoreList.findViewById(R.id.ignore_app_decription).getVisibility());
        controller.pause().stop().destroy();
    }
}
