/*
 * Delivers onLoaded when loadResources finds no resource to download, so the listener runs from a
 * posted task.
 */
package com.bravoria.adadapter;

final class NotifyLoadedTask implements Runnable {
    final AcbNativeAd ad;
    final AcbNativeAd.AdLoadListener listener;

    NotifyLoadedTask(AcbNativeAd ad, AcbNativeAd.AdLoadListener listener) {
        this.ad = ad;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onLoaded(ad);
    }
}
