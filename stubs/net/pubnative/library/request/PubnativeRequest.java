/* Stand-in for PubNative (an ad service): only what the app's code calls. */
package net.pubnative.library.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to PubNative. The app's adapter passes a listener with no callbacks, so there is
 * nobody to answer: a request ends in the app's own timeout.
 */
public class PubnativeRequest {
    public enum Endpoint {
        NATIVE
    }

    /** Hears a request's answer (the adapter listens for none). */
    public interface Listener {
    }

    private final Map<String, String> parameters = new HashMap<>();

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void start(Context context, Endpoint endpoint, Listener listener) {
    }
}
