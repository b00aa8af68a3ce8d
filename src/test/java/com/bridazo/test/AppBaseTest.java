package com.bridazo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bridazo.test.common.SystemInfo;
import com.bridazo.test.upgrade.UpgradeAlert;
import com.tormerio.app.framework.SessionManager;
import com.tormerio.commons.storage.LocalStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app base: its screens' session and dialog handling, the upgrade alert, and the install
 * attribution it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutScreenTracksTheSessionThroughSessionManager() {
        final List<String> heard = new ArrayList<>();
        TestDevice.hearSessionBroadcasts(heard);

        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        idle();
        assertTrue(SessionManager.isSessionActive());
        assertEquals("About", ((Toolbar) about.get().findViewById(R.id.toolbar)).getTitle().toString());

        about.get().findViewById(R.id.privacy_of_policy_layout).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        about.pause().stop().destroy();
        idle();
        assertFalse(SessionManager.isSessionActive());
        assertEquals(Arrays.asList(SessionManager.ACTION_SESSION_START, SessionManager.ACTION_SESSION_END), heard);
    }

    @Test
    public void screenHoldsOneDialogAtATimeAndClosesItWhenDestroyed() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity activity = about.get();
        Dialog first = new Dialog(activity);
        Dialog second = new Dialog(activity);

        assertTrue(activity.showDialog(first));
        assertTrue(activity.showDialog(second));
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());

        activity.finish();
        Dialog late = new Dialog(activity);
        assertFalse(activity.showDialog(late));
        assertFalse(late.isShowing());

        about.pause().stop().destroy();
        assertFalse(second.isShowing());
    }

    @Test
    public void upgradeAlertShowsForANewerConfiguredVersionUntilItIsAnswered() {
        // The settings name VersionCode 1, the manifest's own version: nothing to offer.
        assertFalse(UpgradeAlert.shouldShowUpgradeAlert());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        assertTrue(UpgradeAlert.shouldShowUpgradeAlert());

        // The main screen shows it once its first resume has shown the guide: update, or not now.
        LocalStorage.getInstance(app, "optimizer_guide").putBoolean("PREF_KEY_GUIDE_SHOWED", true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // UpgradeType 1 is optional, so "not now" stays on offer.
        assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.bridazo.test", store.getDataString());
        // An optional upgrade that has been answered is not offered again.
        assertFalse(UpgradeAlert.shouldShowUpgradeAlert());

        screen.pause().stop().destroy();
    }

    @Test
    public void installReferrerInfoReportsTheAttributionStatus() {
        Map<String, String> info = SystemInfo.getInstallReferrerInfo();
        assertEquals("true", info.get("IsDefault"));
        assertEquals("ORGANIC", info.get("InstallMode"));
        assertEquals("", info.get("ReferrerString"));

        LocalStorage.getInstance(app).putString("libAppFramework_AppsFlyerPublisher",
                "{\"af_status\":\"Non-organic\",\"media_source\":\"ads\",\"campaign\":\"spring\",\"campaign_id\":\"7\"}");
        LocalStorage.getInstance(app, "optimizer_our_app_installed_receiver").putString("REFERRER", "utm_source=ads");
        info = SystemInfo.getInstallReferrerInfo();
        assertEquals("false", info.get("IsDefault"));
        assertEquals("NON_ORGANIC", info.get("InstallMode"));
        assertEquals("ads", info.get("MediaSource"));
        assertEquals("spring", info.get("CampaignName"));
        assertEquals("7", info.get("CampaignID"));
        assertEquals("utm_source=ads", info.get("ReferrerString"));

        LocalStorage.getInstance(app).putString("libAppFramework_AppsFlyerPublisher", "{\"af_status\":\"Unknown\"}");
        assertEquals("UNKNOWN", SystemInfo.getInstallReferrerInfo().get("InstallMode"));
    }
}
