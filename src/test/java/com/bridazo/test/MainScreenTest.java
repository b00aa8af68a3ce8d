package com.bridazo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.bridazo.test.module.appprotect.guide.GuideAppProtectedActivity;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.module.batterysaver.BatterySaverScanActivity;
import com.bridazo.test.module.cpucooler.CpuContentProvider;
import com.bridazo.test.module.cpucooler.CpuCoolerManager;
import com.bridazo.test.module.cpucooler.CpuScanActivity;
import com.bridazo.test.module.datamonitor.DataMonitorGuideActivity;
import com.bridazo.test.module.junkclean.JunkMainFragment;
import com.bridazo.test.module.memoryboost.powerboost.BoostPageFragment;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostProvider;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostScanActivity;
import com.bridazo.test.module.security.SecurityFragment;
import com.bridazo.test.module.security.SecurityScanActivity;
import com.bridazo.test.module.setting.SettingActivity;
import com.bridazo.test.module.whostealdata.WhoStealDataActivity;
import com.tormerio.commons.storage.LocalStorage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: the launcher, the main screen's tabs, sidebar and back key, and the session reset. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Stops what a test left open, so the next one starts outside a session. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        idle(100);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void launcherOpensTheMainScreenAfterOneSecondUnlessLeftSooner() {
        ActivityController<EnterAppActivity> left = open(EnterAppActivity.class, launchIntent());
        idle(500);
        left.pause().stop().destroy();
        idle(2000);
        assertNull(nextActivity());

        ActivityController<EnterAppActivity> stayed = open(EnterAppActivity.class, launchIntent());
        idle(900);
        assertNull(nextActivity());
        idle(200);
        Intent main = nextActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("EXTRA_STARTED_FROM_ENTER_ACTIVITY", false));
        assertTrue(stayed.get().isFinishing());
    }

    @Test
    public void eachTabShowsItsPage() {
        MainActivity main = open(MainActivity.class, null).get();
        idle(1000);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        Class<?>[] pages = {SecurityFragment.class, JunkMainFragment.class, BoostPageFragment.class};
        for (int i = 0; i < pages.length; i++) {
            tabs.getTabAt(i).select();
            idle(1000);
            assertEquals(i, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
            Fragment shown = null;
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (pages[i].isInstance(fragment)) {
                    shown = fragment;
                }
            }
            assertNotNull(pages[i].getSimpleName(), shown);
            assertTrue(shown.isAdded());
            assertNotNull(shown.getView());
        }
    }

    @Test
    public void eachSidebarEntryOpensItsTool() {
        // A mail app, so the feedback entry has something to send with.
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mail);

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("App Locker", GuideAppProtectedActivity.class.getName());
        expected.put("Max Boost", PowerBoostScanActivity.class.getName());
        expected.put("Battery Saver", BatterySaverScanActivity.class.getName());
        expected.put("Phone Cooler", CpuScanActivity.class.getName());
        expected.put("Scan Files", SecurityScanActivity.class.getName());
        expected.put("Data Monitor", DataMonitorGuideActivity.class.getName());
        expected.put("Who Steals My Data", WhoStealDataActivity.class.getName());
        expected.put("Feedback", Intent.ACTION_SENDTO);
        expected.put("Settings", SettingActivity.class.getName());
        expected.put("About", AboutActivity.class.getName());

        MainActivity main = open(MainActivity.class, null).get();
        idle(1000);
        nextActivity();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        ListView sidebar = (ListView) main.findViewById(R.id.left_side_bar);
        for (Map.Entry<String, String> entry : expected.entrySet()) {
            int position = -1;
            for (int i = 1; i < sidebar.getAdapter().getCount(); i++) {
                SidebarAdapter.SidebarItem item = (SidebarAdapter.SidebarItem) sidebar.getAdapter().getItem(i);
                if (item != null && entry.getKey().equals(item.title)) {
                    position = i;
                }
            }
            assertTrue(entry.getKey(), position > 0);
            drawer.openDrawer(GravityCompat.START, false);
            idle(500);
            sidebar.performItemClick(sidebar.getChildAt(position), position, position);
            // The drawer slides shut frame by frame; the tool opens once it is closed.
            for (int frame = 0; frame < 100 && drawer.isDrawerVisible(GravityCompat.START); frame++) {
                idle(16);
                drawer.computeScroll();
            }
            idle(16);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            Intent opened = nextActivity();
            assertNotNull(entry.getKey(), opened);
            assertEquals(entry.getKey(), entry.getValue(), opened.getComponent() != null
                    ? opened.getComponent().getClassName() : opened.getAction());
        }
    }

    @Test
    public void backShowsTheExitTipThenLeavesAndOnceOffersTheQuestionnaire() {
        ActivityController<MainActivity> controller = open(MainActivity.class, null);
        MainActivity main = controller.get();
        main.onBackPressed();
        assertEquals(main.getString(R.string.tip_quit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        idle(3500);
        main.onBackPressed();
        assertFalse("the tip runs out after three seconds", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(1, LocalStorage.getInstance(app, "optimizer_main").getInt("PREF_KEY_APP_EXIT_TIME", 0));

        // The settings' ExitTimesShowDialog is 3: the third exit asks the questionnaire instead.
        LocalStorage.getInstance(app, "optimizer_main").putInt("PREF_KEY_APP_EXIT_TIME", 2);
        Activity again = open(MainActivity.class, null).get();
        again.onBackPressed();
        assertFalse(again.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, LocalStorage.getInstance(app, "optimizer_main").getInt("PREF_KEY_APP_EXIT_TIME", 0));
    }

    @Test
    public void sessionCallbacksResetTheCleanStateAsTheApplicationSays() {
        ActivityController<AboutActivity> screen = open(AboutActivity.class, null);
        idle(100);
        // A power boost cleans during the session.
        PowerBoostProvider.setRealCleanInCurrentSession(true);
        // So do the CPU cooler and the battery saver, whose results then stand for this session.
        CpuContentProvider.setHasCleanedInSession(true);
        CpuContentProvider.setCleanResultValidInSession(true);
        BatterySaverContentProvider.setRealCleanInCurrentSession(true);
        BatterySaverContentProvider.setCleanValidInCurrentSession(true);
        assertFalse(CpuCoolerManager.needsCooling());
        screen.pause().stop().destroy();
        idle(100);
        // The session with a real clean ended: its end time is kept and the flag cleared.
        assertFalse(PowerBoostProvider.isRealCleanInCurrentSession());
        // The next session cools and saves battery again.
        assertTrue(CpuCoolerManager.needsCooling());
        assertFalse(CpuContentProvider.getHasCleanedInSession());
        assertFalse(BatterySaverContentProvider.isRealCleanInCurrentSession());
        assertFalse(BatterySaverContentProvider.isCleanValidInCurrentSession());
        assertTrue(System.currentTimeMillis() - PowerBoostProvider.getRealCleanSessionEndTime() < 60000);

        // The next session starts within the clean's expiry, so the clean still counts.
        open(AboutActivity.class, null);
        idle(100);
        assertTrue(PowerBoostProvider.isCleanValidInCurrentSession());
        assertEquals(2, LocalStorage.getInstance(app, "optimizer_session").getIntInterProcess("PREF_KEY_SESSION_ID", -1));
    }
}
