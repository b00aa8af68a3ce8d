/*
 * Listener for the serial-list round half, mirroring the parallel one: ads are forwarded at once,
 * non-null errors overwrite lastError, and the final onError waits until AdLoader's task queue is
 * empty.
 */
package com.bravoria.adloader;

import com.bravoria.adadapter.BaseNativeAd;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import java.util.List;

public final class AdLoader$2 implements SerialLoadTask.SerialLoadListener
{
    final AdLoader adLoader;

    public AdLoader$2(AdLoader adloader)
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
            (new StringBuilder("SerialLoadTask finish with error : ")).append(httperror);
        }
        if (httperror != null)
        {
            // Skipping null keeps an earlier failure, e.g. parallel half failed with code 2 and
            // serial half ended cleanly, so the listener still receives code 2.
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
