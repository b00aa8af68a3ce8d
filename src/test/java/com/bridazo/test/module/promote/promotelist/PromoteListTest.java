package com.bridazo.test.module.promote.promotelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.module.promote.PromoteAdManager;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotescreen.done.PromoteChargingActivity;
import com.bridazo.test.module.setting.SettingProvider;
import com.tormerio.commons.storage.LocalStorage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The done page after a clean: PromoteListActivity as a tool opens it when its clean ends
 * (PromoteListActivity.start, as the boost page does), with the cards of the other tools that the
 * settings list for that tool, each opening its tool.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoteListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<PromoteListActivity> openAfterBoost() {
        Activity boostPage = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PromoteListActivity.start(boostPage, 0xFF4285F4, "Optimized", "512 MB freed"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PromoteListActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PromoteListActivity> controller = Robolectric.buildActivity(PromoteListActivity.class, started).setup();
        // The header's entrance: labels, done circle, then the cards move up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return controller;
    }

    private static RecyclerView cards(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.done_recycler_view);
    }

    /**
     * A card as the list shows it, scrolled into view.
     */
    private static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("card " + position + " is shown", holder);
        return holder.itemView;
    }

    /**
     * The card titles, in the order shown (a tool's card, or the app lock card).
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = card(list, i);
            TextView title = (TextView) card.findViewById(R.id.text_view_common_card_title);
            if (title == null) {
                title = (TextView) card.findViewById(R.id.text_view_app_lock_card_title);
            }
            titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * Taps the action of the card with this title; returns the screen it starts.
     */
    private Intent pressAction(RecyclerView list, String title) {
        List<String> titles = titles(list);
        int position = titles.indexOf(title);
        assertTrue(title + " in " + titles, position >= 0);
        View action = card(list, position).findViewById(R.id.text_view_common_card_action);
        if (action == null) {
            action = card(list, position).findViewById(R.id.text_view_app_lock_action);
        }
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void afterABoostTheDonePageShowsTheOtherToolsAndEachCardOpensItsTool() {
        ActivityController<PromoteListActivity> controller = openAfterBoost();
        PromoteListActivity screen = controller.get();
        assertEquals("Optimized", ((TextView) screen.findViewById(R.id.label_title)).getText().toString());
        assertEquals("512 MB freed", ((TextView) screen.findViewById(R.id.label_sub_tile)).getText().toString());

        // The settings list the boost's done page as junk, app scan, CPU, battery, app lock,
        // smart charging, data monitor and file scan; none of them has been used in this session.
        RecyclerView list = cards(screen);
        assertEquals(Arrays.asList("Junk clean", "Security scan", "CPU cooler", "Battery saver", "App lock",
                "Smart charging", "Data monitor", "File scan"), titles(list));

        Intent junk = pressAction(list, "Junk clean");
        assertEquals("com.bridazo.test.module.junkclean.JunkScanActivity", junk.getComponent().getClassName());
        Intent scan = pressAction(list, "Security scan");
        assertEquals("com.bridazo.test.module.security.SecurityScanActivity", scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("EXTRA_IS_SCAN_APP", false));
        Intent files = pressAction(list, "File scan");
        assertEquals("com.bridazo.test.module.security.SecurityScanActivity", files.getComponent().getClassName());
        assertFalse(files.getBooleanExtra("EXTRA_IS_SCAN_APP", true));
        assertEquals("com.bridazo.test.module.batterysaver.BatterySaverScanActivity",
                pressAction(list, "Battery saver").getComponent().getClassName());
        assertEquals("com.bridazo.test.module.datamonitor.DataMonitorGuideActivity",
                pressAction(list, "Data monitor").getComponent().getClassName());
        Intent appLock = pressAction(list, "App lock");
        assertEquals("com.bridazo.test.module.appprotect.guide.GuideAppProtectedActivity", appLock.getComponent().getClassName());
        assertEquals("Card", appLock.getStringExtra("INTENT_EXTRA_APPLOCK_GUIDE_SOURCE_TYPE"));
        String cpu = pressAction(list, "CPU cooler").getComponent().getClassName();
        assertTrue(cpu, cpu.startsWith("com.bridazo.test.module.cpucooler.Cpu"));

        // Smart charging is switched on here, and its card leaves the list.
        pressAction(list, "Smart charging");
        assertTrue(SettingProvider.isChargingScreenOpened2(app));
        assertEquals(1, SettingProvider.getChargingScreenSwitchLastSettingModule2(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Smart charging is on.", ShadowToast.getTextOfLatestToast());
        assertFalse(titles(list).contains("Smart charging"));
        controller.pause().stop().destroy();
    }

    @Test
    public void cardOfAToolUsedMeanwhileLeavesWhenThePageComesBack() {
        ActivityController<PromoteListActivity> controller = openAfterBoost();
        RecyclerView list = cards(controller.get());
        assertTrue(titles(list).contains("Smart charging"));

        controller.pause();
        SettingProvider.setChargingScreenSwitch(app, true, 3);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(titles(list).contains("Smart charging"));
        assertEquals(7, list.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void withTheChargingOfferStyleTheDonePageOffersChargingOnceADayAndThreeTimesInAll() {
        PromoteAdManager ads = PromoteAdManager.getInstance();
        int style = ads.adStyleType;
        // DoneAdsType 1: the done page may be the charging offer or a full ad instead of the list.
        ads.adStyleType = 1;
        try {
            Activity toolPage = Robolectric.buildActivity(Activity.class).setup().get();
            LocalStorage promote = LocalStorage.getInstance(app, "optimizer_promote");
            for (int offer = 1; offer <= 3; offer++) {
                assertTrue(PromoteHelper.tryToStartPromoteAdActivity2(toolPage, 0, "Boost", "Optimized", "512 MB freed"));
                Intent started = shadowOf(app).getNextStartedActivity();
                assertEquals(PromoteChargingActivity.class.getName(), started.getComponent().getClassName());
                assertEquals("512 MB freed", started.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
                assertEquals(offer, promote.getInt("PREF_KEY_DONE_PROMOTED_CHARGING_COUNT", 0));

                // Not again the same day: with no ad ready either, the caller shows the list.
                assertFalse(PromoteHelper.tryToStartPromoteAdActivity2(toolPage, 0, "Boost", "Optimized", "512 MB freed"));
                assertEquals(null, shadowOf(app).getNextStartedActivity());
                promote.putLong("PREF_KEY_DONE_LAST_PROMOTED_CHARGING_TIME", System.currentTimeMillis() - 2 * 86400000L);
            }
            // Three offers in all; from then on launches are counted.
            assertFalse(PromoteHelper.tryToStartPromoteAdActivity2(toolPage, 0, "Boost", "Optimized", "512 MB freed"));
            assertEquals(0, PromoteHelper.getLaunchedCount());
            PromoteHelper.increaseLaunchedCount();
            assertEquals(1, PromoteHelper.getLaunchedCount());
        } finally {
            ads.adStyleType = style;
        }
    }

    @Test
    public void chargingScreenAlreadyOnLeavesTheDonePageToTheListOrAnAd() {
        PromoteAdManager ads = PromoteAdManager.getInstance();
        int style = ads.adStyleType;
        ads.adStyleType = 1;
        try {
            SettingProvider.setChargingScreenSwitch(app, true, 3);
            Activity toolPage = Robolectric.buildActivity(Activity.class).setup().get();
            assertFalse(PromoteHelper.tryToStartPromoteAdActivity2(toolPage, 0, "Boost", "Optimized", "512 MB freed"));
            assertEquals(0, LocalStorage.getInstance(app, "optimizer_promote").getInt("PREF_KEY_DONE_PROMOTED_CHARGING_COUNT", 0));
        } finally {
            ads.adStyleType = style;
        }
    }
}
