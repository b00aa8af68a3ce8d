/*
 * Listener for the parallel-list round half: each batch of ads goes straight to AdLoader's
 * listener, and the latest non-null error is kept in lastError. The listener's onError is raised
 * only when AdLoader's task queue reports zero tasks, so the error it gets may come from either
 * half.
 */
package com.bravoria.adloader;

import com.bravoria.adadapter.BaseNativeAd;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import java.util.List;

public final class AdLoader$1 implements SerialLoadTask.SerialLoadListener
{
    final AdLoader adLoader;

    public AdLoader$1(AdLoader adloader)
    {
        adLoader = adloader;
    }

    @Override
    public final void onAdsLoaded(List<BaseNativeAd> list)
    {
        if (adLoader.listener != null)
        {
            adLoader.listener.onAdsLoaded(list);
        }
    }

    @Override
    public final void onError(HttpError httperror)
    {
        if (Logger.isDebugging() && httperror != null)
        {
            (new StringBuilder("ParallelLoadTask finish with error : ")).append(httperror);
        }
        if (httperror != null)
        {
            // A null error means the task ended without failure, so it must not wipe an error
            // already recorded by the other half of the round.
            adLoader.lastError = httperror;
        }
        if (adLoader.taskQueue.size() == 0 && adLoader.listener != null)
        {
            if (Logger.isDebugging())
            {
                (new StringBuilder("adLoadFinish : ")).append(adLoader.lastError);
            }
            adLoader.listener.onError(adLoader.lastError);
        }
    }
}
