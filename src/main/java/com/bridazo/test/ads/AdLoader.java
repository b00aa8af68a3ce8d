package com.bridazo.test.ads;

import com.bridazo.test.module.promote.PromoteAdManager;

/**
 * The app's ad loaders.
 */
public final class AdLoader {

    private AdLoader() {
    }

    /**
     * Native ads for the promote screens, kept in PromoteAdManager's pool.
     */
    public static final class NativeAdLoader {

        private NativeAdLoader() {
        }

        /**
         * Asks the pool for one more ad; the pool loads it only while it has room.
         */
        public static void preload() {
            PromoteAdManager.getInstance().preLoadAd2(1);
        }
    }
}
