/*
 * Wraps a ParallelLoadTask as its group and turns its outcomes into SerialLoadListener calls:
 * progress becomes onAdsLoaded with the group's current ads, cancellation becomes onError(null),
 * and a failure passes its error on.
 */
package com.bravoria.adloader;

import android.content.Context;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseNativeAd;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.libcommon.task.Task;

import java.util.List;

public final class SerialLoadTask extends Task {
	public SerialLoadListener listener;

	public SerialLoadTask(Context context, List<AdConfig> vendors, int concurrency, int inventoryDelayMs) {
		super(new ParallelLoadTask(context, vendors, concurrency, inventoryDelayMs));

	}

	@Override
	protected final void cancel() {
		super.cancel();
		if (listener != null) {
			listener.onError(null);
		}
	}

	@Override
	protected final void onProgress(float f) {
		super.onProgress(f);
		if (listener != null) {
			// The ads field the group set just before reporting progress is the only channel for
			// delivered ads.
			listener.onAdsLoaded(((ParallelLoadTask) (group)).ads);
		}
	}

	@Override
	protected final void onError(HttpError httperror) {
		super.onError(httperror);
		if (listener != null) {
			listener.onError(httperror);
		}
	}

	public interface SerialLoadListener {

		void onAdsLoaded(List<BaseNativeAd> list);

		void onError(HttpError httperror);
	}
}
