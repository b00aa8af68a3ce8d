package com.bridazo.test.module.datamonitor;

import static com.bridazo.test.TestDevice.waitFor;
import static com.tormerio.device.monitor.usage.MobileTraffic.openAppUntil;
import static com.tormerio.device.monitor.usage.MobileTraffic.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.TestDevice;
import com.bridazo.test.module.datamonitor.util.CycleRange;
import com.bridazo.test.module.whostealdata.TrustedAppsActivity;
import com.bridazo.test.module.whostealdata.WhoStealDataActivity;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.common.HSAppInfo;
import com.tormerio.device.common.InstalledAppMonitor;
import com.tormerio.device.monitor.usage.AppUsageManager;
import com.tormerio.device.monitor.usage.MobileTraffic;
import com.tormerio.device.monitor.usage.MobileTraffic.UidTrafficShadow;
import com.tormerio.device.monitor.usage.data.UsageDatabase;
import com.tormerio.device.monitor.usage.monitor.MobileUsageMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The data monitor (plan guide, usage per billing cycle, settings) and "who steals my data" with
 * its trusted apps, on mobile data the usage monitor records for three test apps from their uids'
 * traffic counters, as the app's sessions start (the way MobileUsageTest records it, with
 * MobileTraffic).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UidTrafficShadow.class)
public class DataMonitorTest {

    private static final String MAPS = "com.example.maps";
    private static final String CHAT = "com.example.chat";
    private static final String RADIO = "com.example.radio";
    private static final String[] APPS = {MAPS, CHAT, RADIO};
    private static final int[] UIDS = {10201, 10202, 10203};
    private static final String[] LABELS = {"Maps", "Chat", "Radio"};
    private static final long MB = 1024L * 1024L;

    /**
     * The counters only grow over the run: the usage monitor and its database are one per
     * process, so an app's last reading may come from an earlier test.
     */
    private static long counterBase = 1000000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final long[] counters = new long[APPS.length];
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private MobileUsageMonitor monitor;

    @Before
    public void setUp() throws Exception {
        MobileTraffic.onMobileData();
        // As the application does at its start.
        InstalledAppCache.init();
        for (int i = 0; i < APPS.length; i++) {
            install(APPS[i], UIDS[i], LABELS[i]);
        }
        listInstalled();

        monitor = MobileUsageMonitor.InstanceHolder.getInstance();
        // What the monitor's own receiver sets on a mobile connection with the screen on (the
        // monitor may belong to an earlier test's application, which no longer delivers them).
        monitor.mobileOnly = true;
        monitor.background = false;
        AppUsageManager.InstanceHolder.getInstance().startMobileMonitor();

        // A first reading of every app (its baseline), then no usage recorded yet.
        counterBase += 10000000L;
        for (int i = 0; i < APPS.length; i++) {
            counters[i] = counterBase;
            UidTrafficShadow.received.put(UIDS[i], counters[i]);
        }
        openAppUntil(() -> {
            for (String app : APPS) {
                if (UsageDatabase.getInstance().getPackageColumn(app, "abs_mobile_data") != counterBase) {
                    return false;
                }
            }
            return true;
        });
        settle();
        clearUsageRecords();
    }

    /**
     * Starts a screen as the app does (intent null: as from the launcher's menus); tearDown stops
     * it, so the app's session count stays balanced for the next test.
     */
    private <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        settle();
        monitor.background = false;
        clearUsageRecords();
    }

    /**
     * The usage records are one database per process: none of another test's stay.
     */
    private static void clearUsageRecords() {
        UsageDatabase.getInstance().getWritableDatabase().delete("mobile_daily_transaction", null, null);
    }

    private void install(String packageName, int uid, String label) {
        PackageInfo info = TestDevice.packageInfo(packageName, label);
        info.applicationInfo.uid = uid;
        TestDevice.install(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        TestDevice.addLauncher(packageName);
    }

    /**
     * Puts the apps on the process's installed-app list, as its package receiver does for each
     * app added (the list may have been made in an earlier test).
     */
    private static void listInstalled() throws Exception {
        final InstalledAppMonitor installed = InstalledAppMonitor.InstanceHolder.getInstance();
        waitFor(() -> {
            List<String> listed = new ArrayList<>();
            for (HSAppInfo info : installed.getInstalledApps(HSAppInfo.class, null)) {
                listed.add(info.packageName);
            }
            boolean all = true;
            for (String packageName : APPS) {
                if (!listed.contains(packageName)) {
                    installed.installedApps.add(new HSAppInfo(packageName));
                    all = false;
                }
            }
            return all;
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a reading the monitor may still be taking end.
     */
    private static void settle() throws Exception {
        TestDevice.finishWork(MobileUsageMonitor.class.getName());
        idle();
    }

    /**
     * The apps use bytes[i] more mobile data, with the screen on or (background) off; returns
     * when the monitor has recorded it.
     */
    private void use(boolean background, long... bytes) throws Exception {
        final long today = today();
        final long expected = AppUsageManager.getMobileUsageTotal(today, today + 24 * 3600 * 1000L - 1)
                + Arrays.stream(bytes).sum();
        monitor.background = background;
        for (int i = 0; i < APPS.length; i++) {
            counters[i] += bytes[i];
            UidTrafficShadow.received.put(UIDS[i], counters[i]);
        }
        openAppUntil(() -> AppUsageManager.getMobileUsageTotal(today, today + 24 * 3600 * 1000L - 1) == expected);
        settle();
        monitor.background = false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String size(long bytes) {
        return Formatter.formatFileSize(app, bytes);
    }

    /**
     * The usage page of the pager's position (0: the current cycle).
     */
    private static View page(DataMonitorMainActivity activity, int position) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.data_monitor_view_pager + ":" + position);
        return fragment.getView();
    }

    /**
     * The app rows of a usage page as the user reads them: name and amount.
     */
    private static List<String> appRows(View page) {
        ListView list = (ListView) page.findViewById(R.id.data_monitor_list_view);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.data_monitor_app_name) + " " + text(row, R.id.data_monitor_app_usage));
        }
        return rows;
    }

    private String monthName(long time, int arrayId) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(time);
        return app.getResources().getStringArray(arrayId)[c.get(Calendar.MONTH)];
    }

    @Test
    public void guideStoresThePlanAndTheMainScreenShowsTheCycleAgainstIt() throws Exception {
        use(false, 400000L, 124288L, 0L);

        ActivityController<DataMonitorGuideActivity> guide = open(DataMonitorGuideActivity.class, null);
        View ok = guide.get().findViewById(R.id.data_monitor_before_settings_ok_button);
        assertFalse(ok.isEnabled());
        ((EditText) guide.get().findViewById(R.id.data_monitor_guide_monthly_plan_number)).setText("1");
        // MB, and the cycle starting on the 1st.
        ((AppCompatSpinner) guide.get().findViewById(R.id.data_monitor_guide_monthly_plan_spinner)).setSelection(0);
        ((AppCompatSpinner) guide.get().findViewById(R.id.data_monitor_guide_billing_cycle_spinner)).setSelection(0);
        assertTrue(ok.isEnabled());
        ok.performClick();

        assertEquals(MB, DataMonitorManager.getMonthlyPlan());
        assertEquals(1, DataMonitorManager.getBillingCycleDay());
        // The plan alert of the usage monitor is set to the same plan and cycle.
        LocalStorage monitorStore = LocalStorage.getInstance(app, "AppUsageMonitor");
        assertEquals(MB, monitorStore.getLong("MobileDataThresholdBytes", 0));
        assertEquals(1, monitorStore.getInt("MobileDataThresholdDateInMonth", 0));
        assertTrue(guide.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DataMonitorMainActivity.class.getName(), next.getComponent().getClassName());

        final DataMonitorMainActivity main = open(DataMonitorMainActivity.class, next).get();
        waitFor(() -> page(main, 0) != null && text(page(main, 0), R.id.data_monitor_data_usage_used).equals(size(524288L)));
        View current = page(main, 0);
        assertEquals(View.VISIBLE, current.findViewById(R.id.data_monitor_fragment_content_layout).getVisibility());
        assertEquals("50", text(current, R.id.data_monitor_used_percentage_text));
        assertEquals(size(MB), text(current, R.id.data_monitor_data_usage_total));
        // This month's cycle, from the 1st to its last day.
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(today());
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = (Calendar) first.clone();
        last.set(Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
        String month = monthName(first.getTimeInMillis(), R.array.data_monitor_month_simple);
        assertEquals(month + " 1 - " + month + " " + last.get(Calendar.DAY_OF_MONTH), text(current, R.id.data_monitor_date_text));
        assertEquals(Arrays.asList("Maps " + size(400000L), "Chat " + size(124288L)), appRows(current));

        // The tabs name the cycles' months; the cycle before has no use.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.data_monitor_tab_layout);
        assertEquals(monthName(first.getTimeInMillis(), R.array.data_monitor_month),
                text(tabs.getTabAt(0).getCustomView(), R.id.data_monitor_custom_tab_title));
        first.add(Calendar.MONTH, -1);
        assertEquals(monthName(first.getTimeInMillis(), R.array.data_monitor_month),
                text(tabs.getTabAt(1).getCustomView(), R.id.data_monitor_custom_tab_title));
        View before = page(main, 1);
        assertEquals(View.VISIBLE, before.findViewById(R.id.data_monitor_fragment_empty_layout).getVisibility());
        assertEquals(app.getString(R.string.data_monitor_empty_message), text(before, R.id.data_monitor_empty_content_text));
    }

    @Test
    public void settingsChangeThePlanAndTheMainScreenFollows() throws Exception {
        DataMonitorManager.setMonthlyPlan(MB);
        DataMonitorManager.setBillingCycleDay(1);
        use(false, 524288L, 0L, 0L);

        ActivityController<DataMonitorMainActivity> controller = open(DataMonitorMainActivity.class, null);
        final DataMonitorMainActivity main = controller.get();
        waitFor(() -> page(main, 0) != null && "50".equals(text(page(main, 0), R.id.data_monitor_used_percentage_text)));

        shadowOf(main).clickMenuItem(R.id.data_monitor_settings);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DataMonitorSettingsActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop();
        DataMonitorSettingsActivity settings = open(DataMonitorSettingsActivity.class, next).get();
        assertEquals(size(MB), text(settings.getWindow().getDecorView(), R.id.data_monitor_settings_monthly_plan_subtitle));

        settings.findViewById(R.id.data_monitor_settings_monthly_plan).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.data_monitor_set_data_edit_text)).setText("2");
        dialog.findViewById(R.id.data_monitor_set_data_ok_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(2 * MB, DataMonitorManager.getMonthlyPlan());
        assertEquals(size(2 * MB), text(settings.getWindow().getDecorView(), R.id.data_monitor_settings_monthly_plan_subtitle));
        assertEquals(2 * MB, LocalStorage.getInstance(app, "AppUsageMonitor").getLong("MobileDataThresholdBytes", 0));

        // Back on the main screen.
        settings.finish();
        controller.restart().resume();
        waitFor(() -> "25".equals(text(page(main, 0), R.id.data_monitor_used_percentage_text)));
        assertEquals(size(2 * MB), text(page(main, 0), R.id.data_monitor_data_usage_total));
        assertEquals(size(524288L), text(page(main, 0), R.id.data_monitor_data_usage_used));
    }

    /**
     * The names of the apps listed on "who steals my data", in order.
     */
    private static List<String> listedThieves(WhoStealDataActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.who_steal_data_recycler_view);
        List<String> names = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) {
            return names;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.app_name);
            if (name != null) {
                names.add(name.getText() + " " + text(list.getChildAt(i), R.id.app_usage));
            }
        }
        return names;
    }

    private static void layOut(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    @Test
    public void whoStealsDataListsBackgroundUseAndTrustedAppsLeaveTheList() throws Exception {
        use(false, 300000L, 0L, 0L);
        use(true, 0L, 200000L, 50000L);

        ActivityController<WhoStealDataActivity> controller = open(WhoStealDataActivity.class, null);
        final WhoStealDataActivity thieves = controller.get();
        // The first visit explains the screen by itself.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(app.getString(R.string.who_steal_data_help_message_auto), text(help.getWindow().getDecorView(), R.id.alert_message));
        help.findViewById(R.id.alert_got_it).performClick();
        // Maps used its data with the screen on: not listed.
        final List<String> expected = Arrays.asList("Chat " + size(200000L), "Radio " + size(50000L));
        waitFor(() -> {
            layOut(thieves);
            return listedThieves(thieves).equals(expected);
        });

        RecyclerView list = (RecyclerView) thieves.findViewById(R.id.who_steal_data_recycler_view);
        View chatRow = list.getChildAt(1);
        // Each row fills the list's width.
        assertEquals(list.getWidth() - list.getPaddingLeft() - list.getPaddingRight(), chatRow.getWidth());
        View trust = thieves.findViewById(R.id.who_steal_data_trust_button);
        assertFalse(trust.isEnabled());
        chatRow.performClick();
        idle();
        layOut(thieves);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.app_selected).getVisibility());
        assertTrue(trust.isEnabled());
        trust.performClick();
        idle();
        layOut(thieves);
        assertEquals(Arrays.asList("Radio " + size(50000L)), listedThieves(thieves));

        shadowOf(thieves).clickMenuItem(R.id.who_steal_data_trusted_apps);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TrustedAppsActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop();
        TrustedAppsActivity trusted = open(TrustedAppsActivity.class, next).get();
        ListView trustedList = (ListView) trusted.findViewById(R.id.trust_list_view);
        assertEquals(1, trustedList.getAdapter().getCount());
        View row = trustedList.getAdapter().getView(0, null, trustedList);
        assertEquals("Chat", text(row, R.id.trusted_app_name));

        // No longer trusted: listed again once back.
        row.findViewById(R.id.trusted_app_remove).performClick();
        assertEquals(View.GONE, trustedList.getVisibility());
        assertEquals(View.VISIBLE, trusted.findViewById(R.id.trust_list_empty_layout).getVisibility());
        trusted.finish();
        controller.restart().resume();
        waitFor(() -> {
            layOut(thieves);
            return listedThieves(thieves).equals(expected);
        });
    }

    @Test
    public void guideTakesGigabytesAndNoPlanOfZeroOrNothing() {
        DataMonitorGuideActivity guide = open(DataMonitorGuideActivity.class, null).get();
        EditText plan = (EditText) guide.findViewById(R.id.data_monitor_guide_monthly_plan_number);
        View ok = guide.findViewById(R.id.data_monitor_before_settings_ok_button);
        for (String refused : new String[] {"0", "-1", "", "."}) {
            plan.setText(refused);
            assertFalse(refused, ok.isEnabled());
        }
        plan.setText("1.5");
        ((AppCompatSpinner) guide.findViewById(R.id.data_monitor_guide_monthly_plan_spinner)).setSelection(1);
        ((AppCompatSpinner) guide.findViewById(R.id.data_monitor_guide_billing_cycle_spinner)).setSelection(30);
        ok.performClick();
        assertEquals(1536L * MB, DataMonitorManager.getMonthlyPlan());
        assertEquals(31, DataMonitorManager.getBillingCycleDay());
    }

    @Test
    public void settingsDayPickerMovesTheCycleOfScreenAndAlert() {
        DataMonitorManager.setMonthlyPlan(MB);
        DataMonitorManager.setBillingCycleDay(1);
        DataMonitorSettingsActivity settings = open(DataMonitorSettingsActivity.class, null).get();
        settings.findViewById(R.id.data_monitor_settings_billing_cycle).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.data_monitor_number_picker);
        assertEquals(1, picker.getValue());
        assertEquals(31, picker.getMaxValue());
        picker.setValue(20);
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals(20, DataMonitorManager.getBillingCycleDay());
        assertEquals(app.getString(R.string.data_monitor_settings_billing_cycle_subtitle, "20"),
                text(settings.getWindow().getDecorView(), R.id.data_monitor_settings_billing_cycle_subtitle));
        LocalStorage monitorStore = LocalStorage.getInstance(app, "AppUsageMonitor");
        assertEquals(20, monitorStore.getInt("MobileDataThresholdDateInMonth", 0));
        assertEquals(MB, monitorStore.getLong("MobileDataThresholdBytes", 0));
    }

    /**
     * Cycles of a day that some months lack end and start on those months' last day.
     */
    @Test
    public void cyclesOfTheThirtyFirstFollowShortMonths() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 10, 12, 0);
        long midMarch = c.getTimeInMillis();
        c.set(2024, Calendar.FEBRUARY, 29, 0, 0);
        long feb29 = c.getTimeInMillis();
        c.set(2024, Calendar.JANUARY, 31, 0, 0);
        long jan31 = c.getTimeInMillis();
        c.set(2023, Calendar.DECEMBER, 31, 0, 0);
        long dec31 = c.getTimeInMillis();
        c.set(2024, Calendar.MARCH, 31, 0, 0);
        long mar31 = c.getTimeInMillis();

        assertEquals(feb29, (long) CycleRange.getCycleRange(midMarch, 0, 31).first);
        assertEquals(mar31 - 1, (long) CycleRange.getCycleRange(midMarch, 0, 31).second);
        assertEquals(jan31, (long) CycleRange.getCycleRange(midMarch, 1, 31).first);
        assertEquals(feb29 - 1, (long) CycleRange.getCycleRange(midMarch, 1, 31).second);
        assertEquals(dec31, (long) CycleRange.getCycleRange(midMarch, 2, 31).first);
        // Walking back from a cycle's start gives the start of the one before.
        assertEquals(feb29, CycleRange.nextCycleStart(midMarch, 31));
        assertEquals(jan31, CycleRange.nextCycleStart(feb29, 31));
        // A cycle starts at midnight of its day.
        assertEquals(feb29, (long) CycleRange.getCycleRange(feb29, 0, 31).first);
    }
}
