package com.tormerio.app.analytics;

import java.util.Map;

/** The parameters that AnalyticsProvider adds to every event. */
final class CommonEventParams {

    /**
     * Drops from an event's own values the keys that the common parameters already hold, so an
     * event can neither replace a common value nor spend one of Flurry's ten slots on it again.
     */
    static void merge(Map<?, ?> commonParams, Map<?, ?> eventValue) {
        if (eventValue != null) {
            eventValue.keySet().removeAll(commonParams.keySet());
        }
    }
}
