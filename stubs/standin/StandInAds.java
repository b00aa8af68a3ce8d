/* The one setting of the ad network stand-ins in stubs/ (see README, "Stand-ins"). */
package standin;

import android.os.Handler;
import android.os.Looper;

/**
 * Not any network's code: the one setting the ad network stand-ins in stubs/ share. A network's
 * stand-in fills a request with the ad given by the system properties
 * {@code adstandin.<network>.title}, {@code .body}, {@code .icon} and {@code .action}, and answers
 * "no fill" when no title is set. {@code adstandin.<network>.answer=none} makes it never answer.
 * Networks: facebook, admob, mopub, amazon, appnext, avocarrot, leadbolt, mobvista, pubnative,
 * startapp. Nothing is ever sent anywhere.
 */
public final class StandInAds {

    public final String title;
    public final String body;
    public final String iconUrl;
    public final String action;

    private StandInAds(String network) {
        title = property(network, "title");
        body = property(network, "body");
        iconUrl = property(network, "icon");
        action = property(network, "action");
    }

    private static String property(String network, String key) {
        return System.getProperty("adstandin." + network + "." + key, "");
    }

    /** The ad the network serves now, or null for "no fill". */
    public static StandInAds fill(String network) {
        return property(network, "title").isEmpty() ? null : new StandInAds(network);
    }

    /**
     * Runs the network's answer on the main thread, as the networks' SDKs do, unless the network
     * is set never to answer.
     */
    public static void answer(String network, Runnable answer) {
        if (!"none".equals(property(network, "answer"))) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
