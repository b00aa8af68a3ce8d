package com.bravoria.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.bravoria.adadapter.BaseNativeAd;
import com.bravoria.adadapter.NativeInterstitialAdapter.AcbNativeInterstitialActivity;
import com.bravoria.adadapter.NativeInterstitialAdapter.NativeInterstitialAd;
import com.bravoria.adadapter.R;
import com.bravoria.nativeads.AcbNativeAdManager;
import com.bravoria.nativeads.NativeAdLoader;
import com.bravoria.nativeads.NativeAdManager;
import com.bridazo.test.TestDevice;
import com.tormerio.commons.utils.HttpError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Native ads through the app's own loading code (NativeAdLoader, AdPlacementController, AdLoader),
 * with the placements of the settings file and the ad network stand-ins set by system properties.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoadingTest {

    private static final String APP_LOCK = "Optimizer_A(NativeAds)AppLock";
    private static final String BOOST_DONE = "Optimizer_A(NativeAds)BoostDone";
    private static final String PROMOTE_CARD = "Optimizer_A(NativeAds)PromoteCard";
    private static final String[] NETWORKS = {"facebook", "admob", "leadbolt"};

    private final Application app = RuntimeEnvironment.getApplication();

    /** What one load heard. */
    private static final class Result {
        final List<AcbNativeAd> ads = new ArrayList<>();
        HttpError error;
        boolean finished;
    }

    @Before
    public void activate() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NativeAdManager.getInstance().activatePlacements(app, new String[]{APP_LOCK});
    }

    @After
    public void clearStandIns() {
        for (String network : NETWORKS) {
            for (String key : new String[]{"title", "body", "icon", "action", "answer"}) {
                System.clearProperty("adstandin." + network + "." + key);
            }
        }
    }

    private static void serve(String network, String title, String body, String action) {
        System.setProperty("adstandin." + network + ".title", title);
        System.setProperty("adstandin." + network + ".body", body);
        System.setProperty("adstandin." + network + ".action", action);
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        TestDevice.waitFor(done, 10, 0);
    }

    /**
     * Loads count ads of the placement and waits for the load to finish and the placement to rest;
     * one that preloads goes on loading for its inventory, so there only the load is waited for.
     */
    private Result load(String placement, int count) throws Exception {
        final Result result = new Result();
        new NativeAdLoader(app, placement).load(count, new NativeAdLoader.LoadListener() {
            @Override
            public void onAdReceived(NativeAdLoader loader, List<AcbNativeAd> ads) {
                result.ads.addAll(ads);
            }

            @Override
            public void onAdFinished(NativeAdLoader loader, HttpError error) {
                result.error = error;
                result.finished = true;
            }
        });
        final AdPlacementController controller = NativeAdManager.getInstance().getController(placement);
        final boolean preloads = controller.config.preload.strategy != PreloadConfig.PreloadOptions.LoadStrategy.MANUAL;
        idleUntil(() -> result.finished && (preloads || !controller.isLoading()));
        return result;
    }

    @Test
    public void placementTakesTheFirstNetworkThatFillsAndFallsBackWhenItHasNone() throws Exception {
        serve("facebook", "Facebook title", "Facebook body", "Install");
        serve("admob", "AdMob title", "AdMob body", "Open");
        Result first = load(BOOST_DONE, 1);
        assertEquals(1, first.ads.size());
        assertEquals("Facebook title", first.ads.get(0).getTitle());

        System.clearProperty("adstandin.facebook.title");
        Result fallback = load(BOOST_DONE, 1);
        assertEquals(1, fallback.ads.size());
        assertEquals("AdMob title", fallback.ads.get(0).getTitle());
        assertEquals("AdMob body", fallback.ads.get(0).getBody());
    }

    @Test
    public void aLeadboltLoadDeliversTheAdItLoaded() throws Exception {
        serve("leadbolt", "Leadbolt title", "Leadbolt body", "Get");
        Map<String, Object> settings = new HashMap<>();
        settings.put("adType", "leadboltNative");
        settings.put("ids", Collections.singletonList("leadbolt-key"));
        BaseAdLoader adapter = BaseAdLoader.createLoader(app, AdConfig.fromMap(settings));
        final List<BaseNativeAd> loaded = new ArrayList<>();
        adapter.handler = new Handler(Looper.getMainLooper());
        adapter.callback = (ads, error) -> loaded.addAll(ads);
        adapter.startLoad();
        idleUntil(() -> !loaded.isEmpty());
        assertEquals("Leadbolt title", ((AcbNativeAd) loaded.get(0)).getTitle());
    }

    @Test
    public void placementWithoutAnyFillFinishesWithTheNoFillError() throws Exception {
        Result result = load(BOOST_DONE, 1);
        assertTrue(result.ads.isEmpty());
        assertNotNull(result.error);
        assertEquals(HttpError.CODE_AD_IS_NULL, result.error.getCode());
    }

    @Test
    public void loadThatGetsNoAnswerTimesOut() throws Exception {
        serve("facebook", "Facebook title", "Facebook body", "Install");
        System.setProperty("adstandin.facebook.answer", "none");
        Result result = load(APP_LOCK, 1);
        assertTrue(result.ads.isEmpty());
        assertNotNull(result.error);
        assertEquals(8, result.error.getCode());
    }

    @Test
    public void frequencyCapStopsThePlacementAfterItsCap() throws Exception {
        serve("admob", "AdMob title", "AdMob body", "Open");
        // AdMob native: at most 4 loads a minute (settings adAdapter / admobnative).
        for (int i = 0; i < 4; i++) {
            Result result = load(PROMOTE_CARD, 1);
            assertEquals("load " + i + ": " + result.error, 1, result.ads.size());
        }
        Result capped = load(PROMOTE_CARD, 1);
        assertTrue(capped.ads.isEmpty());
        assertEquals(11, capped.error.getCode());
    }

    @Test
    public void appLockPlacementKeepsAnAdLoadedForTheLockScreen() throws Exception {
        serve("facebook", "Facebook title", "Facebook body", "Install");
        // The screen goes on: the placement (preload APP, on Wi-Fi) fills its inventory.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AdPlacementController controller = NativeAdManager.getInstance().getController(APP_LOCK);
        idleUntil(() -> controller.getInventorySize() == 1);

        List<AcbNativeAd> ads = AcbNativeAdManager.fetch(app, APP_LOCK);
        assertEquals(1, ads.size());
        assertEquals("Facebook title", ads.get(0).getTitle());
        // The held ad was taken: the placement loads the next one.
        idleUntil(() -> controller.getInventorySize() == 1);
    }

    @Test
    public void nativeInterstitialShowsTheAdAndCloses() throws Exception {
        serve("facebook", "Facebook title", "Facebook body", "Install");
        AcbNativeAd ad = load(APP_LOCK, 1).ads.get(0);

        AcbNativeInterstitialActivity.show(app, new NativeInterstitialAd(ad));
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(AcbNativeInterstitialActivity.class, intent).setup().get();

        assertEquals("Facebook title", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Facebook body", ((TextView) activity.findViewById(R.id.content)).getText().toString());
        assertEquals("Install", ((TextView) activity.findViewById(R.id.action_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());

        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
