package com.bravoria.preload;

import com.bravoria.adadapter.BaseNativeAd;

import java.util.List;

/**
 * Without a listener it waits until inventory covers the shortfall. With one it delivers up to
 * neededCount ads and finishes once nothing is owed.
 */
final class PollTask implements Runnable {
    final PlacementLoader loader;

    PollTask(PlacementLoader l) {
        loader = l;
    }

    @Override
    public final void run() {
        if (loader.listener == null) {
            if (loader.getPool().getInventorySize() >= loader.neededCount) {
                loader.neededCount = 0;
                loader.notifyFailed(null);
            }
            return;
        }

        List<BaseNativeAd> ads = loader.getPool().pollAds(loader.neededCount);
        if (ads.size() != 0) {
            loader.listener.onAdsLoaded(loader, ads);
            loader.neededCount -= ads.size();
        }

        if (loader.neededCount == 0) {
            loader.notifyFailed(null);
        }
    }
}
