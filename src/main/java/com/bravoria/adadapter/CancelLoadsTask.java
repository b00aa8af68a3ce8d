/*
 * Finishes every task on the shared loader queue tagged with the ad's instanceKey; cancelTimer
 * posts it to the main thread.
 */
package com.bravoria.adadapter;

import com.tormerio.libcommon.task.Task;

final class CancelLoadsTask implements Runnable {
    final AcbNativeAd ad;

    CancelLoadsTask(AcbNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public final void run() {
        for (Task task : ResourceLoaderManager.getLoader().findByTag(ad.instanceKey())) {
            task.finish();
        }
    }
}
