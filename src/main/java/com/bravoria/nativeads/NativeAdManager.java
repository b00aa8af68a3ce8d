package com.bravoria.nativeads;

import android.content.Context;

import com.bravoria.adadapter.AdSdkInitializer;
import com.bravoria.preload.AdPlacementController;
import com.bravoria.preload.PreloadConfig;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's native ad placements: each gets one AdPlacementController built from its settings
 * under adPlacements / &lt;placement name&gt;. Controllers belong to one application context; for
 * another, they start afresh.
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
     * Starts a controller for each named placement that has settings, as soon as the app starts;
     * a placement already active stays as it is.
     */
    public synchronized void activatePlacements(Context context, String[] placementNames) {
        for (String name : placementNames) {
            getController(context, name);
        }
    }

    /**
     * The placement's controller, started on first use when the placement has settings; null when
     * it has none.
     */
    public synchronized AdPlacementController getController(String placementName) {
        return getController(AppFramework.getContext(), placementName);
    }

    private AdPlacementController getController(Context context, String placementName) {
        Context app = context.getApplicationContext();
        if (app != appContext) {
            appContext = app;
            controllers.clear();
        }
        // The networks are set up once, before the first placement loads.
        AdSdkInitializer.initSdks(app);
        AdPlacementController controller = controllers.get(placementName);
        if (controller == null) {
            @SuppressWarnings("unchecked")
            PreloadConfig config = PreloadConfig.create(placementName, RemoteConfig.getMap("adPlacements", placementName));
            if (config != null) {
                controller = new AdPlacementController(app, config);
                controllers.put(placementName, controller);
            }
        }
        return controller;
    }
}
