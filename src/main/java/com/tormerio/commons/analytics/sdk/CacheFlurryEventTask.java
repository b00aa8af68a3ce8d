package com.tormerio.commons.analytics.sdk;

import java.util.Map;

/** Puts an event that Flurry did not record into {@link FlurryAnalytics}'s cache. */
public final class CacheFlurryEventTask implements Runnable {

    private final FlurryAnalytics flurry;
    private final String eventId;
    private final Map<?, ?> params;

    public CacheFlurryEventTask(FlurryAnalytics flurry, String eventId, Map<?, ?> params) {
        this.flurry = flurry;
        this.eventId = eventId;
        this.params = params;
    }

    @Override
    public void run() {
        flurry.cacheEvent(eventId, params);
    }
}
