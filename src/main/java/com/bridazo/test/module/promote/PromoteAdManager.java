/*
 * Keeps a pool of preloaded native ads whose size is capped by a remote-config ad style: styles 1
 * to 3 allow 2 ads, all others 3, counting both ads held and ads still loading. preLoadAd2
 * requests only the shortfall, reserves it in loadingAdCount until the loader's finish callback,
 * appends received ads to the shared list, starts their icon and image loading, and drops each ad
 * from the pool when it reports it is expiring. fetchDifferentAcbNativeAds2 takes ads with
 * distinct titles and bodies out of the pool. Callers reach the single instance through
 * getInstance.
 */
package com.bridazo.test.module.promote;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.BaseNativeAd;
import com.bravoria.nativeads.AdAnalytics;
import com.bravoria.nativeads.NativeAdLoader;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.utils.HttpError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PromoteAdManager {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PromoteAdManager instance;
    /**
     * Shared by the load callbacks and fetchDifferentAcbNativeAds2; ads leave it either when
     * fetched or when they report expiring.
     */
    public List<AcbNativeAd> preLoadedAdList = new ArrayList<>();
    public int adStyleType;
    /**
     * Ads requested but not yet finished: incremented before each load and decremented by the same
     * amount in onAdFinished, so the cap also counts in-flight requests.
     */
    int loadingAdCount = 0;
    /**
     * Upper bound on preLoadedAdList.size() plus loadingAdCount.
     */
    private int maxPreLoadCount;

    private PromoteAdManager() {
        // Read once, so a later config change only takes effect in a new process.
        this.adStyleType = RemoteConfig.getInt(0, new String[]{"Application", "Modules", "Promote", "DoneAdsType"});
        new StringBuilder("PromoteAdMgr(), adStyleType value = ").append(this.adStyleType);
        switch (this.adStyleType) {
            case 1:
            case 2:
            case 3:
                this.maxPreLoadCount = 2;
                break;
            case 0:
            default:
                this.maxPreLoadCount = 3;
                break;
        }
        new StringBuilder("PromoteAdMgr(), maxCountPreLoadAd = ").append(this.maxPreLoadCount);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized PromoteAdManager getInstance() {
        if (instance == null) {
            instance = new PromoteAdManager();
        }
        return instance;
    }

    public final void preLoadAd2(final int requestAdCount) {
        // Asks only for the room left under the cap, e.g. cap 3, one ad held and one loading gives
        // min(requestAdCount, 1), so a request of 2 loads 1.
        final int loadAdCount = Math.min(requestAdCount, this.maxPreLoadCount - this.preLoadedAdList.size() - this.loadingAdCount);
        // Also covers a zero or negative request as well as a full pool.
        if (loadAdCount <= 0) {
            StringBuilder sb2 = new StringBuilder("preLoadAd(), not preload, loadAdCount(");
            sb2.append(loadAdCount);
            sb2.append(") <= 0, requestAdCount = ");
            sb2.append(requestAdCount);
            sb2.append(", preLoadedAdList.size = ");
            sb2.append(this.preLoadedAdList.size());
            sb2.append(", loadingAdCount = ");
            sb2.append(this.loadingAdCount);
            return;
        }
        new StringBuilder("preLoadAd(), preload, loadAdCount = ").append(loadAdCount).append(", requestAdCount = ").append(requestAdCount).append(", loadingAdCount = ").append(this.loadingAdCount);
        // Reserved before the load starts so that a second call made while this one is in flight
        // does not over-request.
        this.loadingAdCount += loadAdCount;
        new NativeAdLoader(AppFramework.getInstance(), "Optimizer_A(NativeAds)BoostDone").load(loadAdCount, new NativeAdLoader.LoadListener() {
            @Override
            public final void onAdReceived(NativeAdLoader adLoader, List<AcbNativeAd> adList) {
                // A null or empty result adds nothing; the reservation is still released in
                // onAdFinished.
                if (adList != null && !adList.isEmpty()) {
                    StringBuilder sb = new StringBuilder("preLoadAd() -> load() -> onAdReceived(), adList.size = ");
                    sb.append(adList.size());
                    // Ads enter the pool before their resources finish loading, and both resource
                    // callbacks ignore the outcome.
                    PromoteAdManager.this.preLoadedAdList.addAll(adList);
                    for (final AcbNativeAd ad : adList) {
                        ad.loadResources(AcbNativeAd.ICON_TYPE | AcbNativeAd.IMAGE_TYPE, false, new AcbNativeAd.AdLoadListener() {
                            @Override
                            public final void onLoadFailed(AcbNativeAd acbNativeAd, HttpError hsError) {
                            }

                            @Override
                            public final void onLoaded(AcbNativeAd acbNativeAd) {
                            }
                        });
                        ad.setListener(new BaseNativeAd.AdExpiryListener() {
                            @Override
                            public final void onAdExpired(BaseNativeAd baseNativeAd) {
                            }

                            @Override
                            public final void onAdExpiring() {
                                // Releases the listener only if the ad was still pooled; ads
                                // already handed out by fetch are left alone.
                                if (PromoteAdManager.this.preLoadedAdList.remove(ad)) {
                                    ad.releaseListener();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public final void onAdFinished(NativeAdLoader adLoader, HttpError hsError) {
                adLoader.release();
                // Subtracts exactly what this call reserved, however many ads actually arrived.
                PromoteAdManager.this.loadingAdCount -= loadAdCount;
                new StringBuilder("preLoadAd() -> load() -> onAdFinished(), loadingAdCount = ").append(PromoteAdManager.this.loadingAdCount).append(", preLoadedAdList.size() = ").append(PromoteAdManager.this.preLoadedAdList.size()).append(", hsError = ").append(hsError);
                // Only a failed load is logged, as a view event with false.
                if (hsError != null) {
                    AdAnalytics.logAppViewEvent("Optimizer_A(NativeAds)BoostDone", false);
                }
            }
        });
    }

    /**
     * Returns up to requestAdCount pooled ads, none sharing a title or body with another, and
     * removes them from the pool; a non-positive count returns an empty list.
     */
    public final List<AcbNativeAd> fetchDifferentAcbNativeAds2(int requestAdCount) {
        List<AcbNativeAd> adList = new ArrayList<>();
        if (requestAdCount > 0) {
            for (AcbNativeAd ad : this.preLoadedAdList) {
                if (adList.size() >= requestAdCount) {
                    break;
                }
                // skip ads whose title or body matches one already picked
                boolean isSame = false;
                Iterator<AcbNativeAd> it = adList.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    AcbNativeAd nativeAd = it.next();
                    if (nativeAd.getTitle().equals(ad.getTitle()) || nativeAd.getBody().equals(ad.getBody())) {
                        isSame = true;
                        break;
                    }
                }
                if (!isSame) {
                    adList.add(ad);
                }
            }
            // Example: pool A, B, C where B has A's title and a request of 2 returns A and C,
            // leaving B pooled for a later call.
            if (!adList.isEmpty()) {
                this.preLoadedAdList.removeAll(adList);
            }
            StringBuilder sb = new StringBuilder("fetchDifferentAcbNativeAds(), result adCount = ");
            sb.append(adList.size());
        }
        return adList;
    }

    public final boolean hasPreLoadedAd() {
        return !this.preLoadedAdList.isEmpty();
    }
}
