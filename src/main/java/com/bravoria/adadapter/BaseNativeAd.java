/*
 * Base for a loaded native ad that carries its CPM and an absolute expiry time in epoch seconds.
 * That time is computed at construction from a remote per-vendor setting. setListener arms a
 * two-stage timer on the main thread: onAdExpiring comes first, then the ad is marked expired and
 * onAdExpired is posted to the thread that called setListener. releaseListener, or setListener
 * with a null listener, disarms the timer.
 */
package com.bravoria.adadapter;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.libcommon.task.DelayedRunner;

public abstract class BaseNativeAd {


    public interface AdExpiryListener {
        void onAdExpiring();

        void onAdExpired(BaseNativeAd ad);
    }

    protected String placementId;
    protected AdConfig config;
    AdExpiryListener listener;
    Handler handler;
    DelayedRunner timer;
    /**
     * True while a timer is armed. setListener with another non-null listener then swaps the
     * listener without restarting the countdown.
     */
    boolean expiryScheduled;
    /**
     * Set by the second timer stage; isExpired also reports true once the clock passes expireTime.
     */
    boolean expired;

    public float cpm;

    public long expireTime;

    BaseNativeAd(AdConfig config) {
        this.config = config;
        cpm = config.cpm;
        // Reads the per-vendor expireTime under the lowercased type name, defaulting to the type's
        // cacheSeconds; negative values also fall back to cacheSeconds. With 3600 seconds and a
        // clock at 1,000,000 s, expireTime becomes 1,003,600.
        int expireTime = RemoteConfig.getInteger(
                config.adType.cacheSeconds, new String[]{"adAdapter", config.adType.name().toLowerCase(), "expireTime"});
        if (expireTime < 0) {
            expireTime = config.adType.cacheSeconds;
        }
        this.expireTime = (long) (expireTime + System.currentTimeMillis() / 1000.0);
    }

    public final AdConfig.AdType getVendor() {
        return config.adType;
    }

    public String getAdType() {
        return "";
    }

    public final void setListener(final AdExpiryListener expiryListener) {
        // Created on the calling thread, which must have a Looper; onAdExpired is later posted
        // here.
        final Handler currentThreadHandler = new Handler();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener = expiryListener;
                handler = currentThreadHandler;
                if (listener == null) {
                    expiryScheduled = false;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } else if (!expiryScheduled) {
                    expiryScheduled = true;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // the expiring callback fires 10 seconds ahead, the expired one 10 seconds later
                    int secs = (int)(expireTime - System.currentTimeMillis() / 1000L);
                    // With 100 seconds left the first stage fires after 90, with 8 left after 8,
                    // and with expiry already past at once.
                    final int delayInSecs = Math.max((secs > 10 ? secs - 10 : secs), 0);
                    timer = new DelayedRunner();
                    timer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdExpiring();
                            }
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new DelayedRunner();
                            timer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Marked before the listener check, so isExpired turns true
                                    // even when no listener remains.
                                    expired = true;
                                    Analytics.logEvent("AcbAdNative_Expire");
                                    if (listener != null && handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The listener is checked again on the posting
                                                // thread, since releaseListener may have cleared it
                                                // in the meantime.
                                                if (listener != null) {
                                                    listener.onAdExpired(BaseNativeAd.this);
                                                }
                                            }
                                        });
                                    }
                                }
                            }, 10 * 1000 );
                        }
                    }, delayInSecs * 1000);
                }
            }
        });
    }

    public final void setPlacementId(String placementId){
        this.placementId = placementId;
    }

    public final void releaseListener() {
        // Cleared at once on the calling thread so pending callbacks see null; the timer is
        // cancelled on the main thread, where setListener manages it.
        listener = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                expiryScheduled = false;
                cancelTimer();
            }
        });
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final boolean isExpired() {
        // expireTime is in seconds, so it is scaled to milliseconds before the comparison with the
        // clock.
        return expired || expireTime * 1000L < System.currentTimeMillis();
    }

    @Override
    public abstract boolean equals(Object o);

    public void onShown() {
    }

    public void onClicked() {
    }

    public String describe() {
        return "vendor=" + config.adType + ", cpm=" + cpm + ", expireTime=" + (int)expireTime;
    }

    public final AdConfig getConfig() {
        return config;
    }
}
