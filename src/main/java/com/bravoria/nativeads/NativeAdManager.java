package com.bravoria.nativeads;

import android.content.Context;

import com.bravoria.adadapter.AdSdkInitializer;
import com.bravoria.preload.AdPlacementController;
import com.bravoria.preload.PreloadConfig;
import com.tormerio.commons.config.RemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's native ad placements: each one the app activates gets an AdPlacementController built
 * from its settings under adPlacements / &lt;placement name&gt;. Placements belong to one application
 * context; activating them for another starts afresh.
 */
public final class NativeAdManager {
    private static NativeAdManager instance;

    private final Map<String, AdPlacementController> controllers = new HashMap<>();
    private Context appContext;

    private NativeAdManager() {
    }

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Sets the ad networks up once and starts a controller for each named placement that has
     * settings; a placement already active stays as it is.
     */
    public synchronized void activatePlacements(Context context, String[] placementNames) {
        Context app = context.getApplicationContext();
        if (app != appContext) {
            appContext = app;
            controllers.clear();
        }
        AdSdkInitializer.initSdks(app);
        for (String name : placementNames) {
            if (controllers.containsKey(name)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            PreloadConfig config = PreloadConfig.create(name, RemoteConfig.getMap("adPlacements", name));
            if (config != null) {
                controllers.put(name, new AdPlacementController(app, config));
            }
        }
    }

    /** The active placement's controller, or null when the placement is not active. */
    public synchronized AdPlacementController getController(String placementName) {
        return controllers.get(placementName);
    }
}
