/*
 * Wraps one AdapterLoadTask and reduces its end to one onLoadFinished call: cancellation, the path
 * AdapterLoadTask takes on success, passes the group's ads with a null error, and a failure passes
 * null ads with the error.
 */
package com.bravoria.adloader;

import android.content.Context;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseNativeAd;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.libcommon.task.Task;

import java.util.List;

public final class VendorLoadTask
    extends Task
{

    VendorLoadListener listener;
    
    protected VendorLoadTask(Context context, AdConfig adconfig)
    {
        super(new AdapterLoadTask(context, adconfig));
    }

    @Override
    protected final void cancel()
    {
        super.cancel();
        if (listener != null)
        {
            // Ads stays null unless the adapter's callback stored a result, so a cancellation
            // without one reports neither ads nor error.
            listener.onLoadFinished(((AdapterLoadTask)group).ads, null);
        }
    }

    @Override
    protected final void onError(HttpError httperror)
    {
        super.onError(httperror);
        if (listener != null)
        {
            listener.onLoadFinished(null, httperror);
        }
    }

    public interface VendorLoadListener
    {

        void onLoadFinished(List<BaseNativeAd> list, HttpError httperror);
    }
}
