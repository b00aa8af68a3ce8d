/*
 * Runs one vendor load for a single AdConfig. It creates the vendor's BaseAdLoader, performs that
 * loader's start checks inline (not already started, frequency cap, allowed network type) and
 * starts it. The loader's callback ends the task: an error fails it, while a result without one
 * stores the ads and calls cancel(), which VendorLoadTask's cancel override reads as success.
 * finish() cancels an adapter still loading and any posted start failure.
 */
package com.bravoria.adloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.bravoria.adadapter.BaseAdLoader$1;
import com.bravoria.adadapter.BaseNativeAd;
import com.bravoria.adadapter.FrequencyCapProvider;
import com.bravoria.preload.NetworkUtils;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;
import com.tormerio.libcommon.task.DelayedRunner;
import com.tormerio.libcommon.task.TaskGroup;
import com.tormerio.libcommon.task.TaskState;

import java.util.Arrays;
import java.util.List;

public final class AdapterLoadTask extends TaskGroup {
	private Context context;
	private AdConfig config;
	BaseAdLoader adapter;
	List<BaseNativeAd> ads;
	/**
	 * Carries failures found at start so fail() is posted instead of called inside onStart; the
	 * null check posts at most one.
	 */
	private DelayedRunner timeoutTimer;

	public AdapterLoadTask(Context context, AdConfig adconfig) {
		config = adconfig;
		this.context = context;
	}

	@Override
	protected final void onStart() {
		if (!NetworkUtils.isNetworkAvailable()) {
			if (timeoutTimer == null) {
				timeoutTimer = new DelayedRunner();
				timeoutTimer.post(new Runnable() {
					@Override
					public final void run() {
						fail(new HttpError(2, "NetworkNotReachable"));
					}
				});
			}

		} else {
			// Error codes used here: 2 no network, 5 adapter not created, 10 already started, 11
			// frequency cap refused, 13 network type not allowed.
			adapter = BaseAdLoader.createLoader(context, config);
			if (adapter == null) {
				if (timeoutTimer == null) {
					timeoutTimer = new DelayedRunner();
					timeoutTimer.post(new Runnable() {
						@Override
						public final void run() {
							fail(new HttpError(5, "CreateAdapterFailed"));
						}
					});
				}
			} else {
				adapter.callback = new BaseAdLoader.LoadCallback() {
					@Override
					public final void onResult(List<BaseNativeAd> list, HttpError httperror) {
						if (httperror != null) {
							fail(httperror);
						} else {
							ads = list;
							cancel();
						}
						// Clearing the adapter after its result keeps finish() from cancelling a
						// loader that has already reported.
						adapter = null;
					}
				};
				BaseAdLoader loader = adapter;
				Analytics.logEventWithKeyValues("AcbAdNative_Request", "Overall", loader.config.adType.toString());
				// A loader starts only from IDLE, and it is set to RUNNING before the later checks
				// run.
				if (loader.loadState != TaskState.IDLE) {
					loader.notifyFailure(new HttpError(10, "loadAd already called"));
				} else {
					loader.handler = new Handler();
					loader.loadState = TaskState.RUNNING;
					Context loaderContext = loader.context;
					AdConfig.AdType vendor = loader.config.adType;
					// Ask the frequency cap provider whether this vendor may load now
					Bundle bundle = loaderContext.getContentResolver()
							.call(FrequencyCapProvider.buildFrequencyCapUri(loaderContext), "canLoadAdAndRecordLoadingAd", vendor.name(), null);
					// A missing reply bundle counts as a refusal, the same as CanLoadAd being
					// false.
					if (bundle == null || !bundle.getBoolean("CanLoadAd")) {
						loader.notifyFailure(new HttpError(11, "fetchAds() too frequecy"));
					} else {
						ConnectivityManager connectivityManager = (ConnectivityManager) AppFramework.getContext()
								.getSystemService("connectivity");
						NetworkInfo info;
						if (connectivityManager == null) {
							info = null;
						} else {
							info = connectivityManager.getActiveNetworkInfo();
						}
						// No ConnectivityManager or no active network info falls through to the
						// network-type failure below.
						if (info != null) {
							AdConfig loaderConfig = loader.config;
							int type = info.getType();
							boolean allowed;
							switch (loaderConfig.networkType) {
								case ALL:
									allowed = true;
									break;
								case ONLY_WIFI:
									// Type 1 is ConnectivityManager.TYPE_WIFI; on mobile data, for
									// example, ONLY_WIFI is refused and ONLY_NOT_WIFI allowed.
									allowed = type == 1;
									break;
								case ONLY_NOT_WIFI:
									allowed = type != 1;
									break;
								default:
									allowed = false;
									break;
							}
							if (allowed) {
								if (Logger.isDebugging()) {
									new StringBuilder("Start to load ad(vendor=").append(loader.config.adType).append(", ids=")
											.append(Arrays.asList(loader.config.adIds));
								}
								// Arms the loader's 60000 ms (60 s) timer with BaseAdLoader$1
								// before startLoad, then returns so the failure line below is
								// skipped.
								loader.timeoutTimer = new DelayedRunner();
								loader.timeoutTimer.postDelayed(new BaseAdLoader$1(loader), 60000);
								loader.startLoad();
								return;
							}
						}
						loader.notifyFailure(new HttpError(13, "loadAd is forbidden by networkType"));
					}
				}
			}
		}
	}

	@Override
	public final void finish()
	{
		super.finish();
		if (adapter != null)
		{
			adapter.cancel();
			adapter = null;
		}
		if (timeoutTimer != null)
		{
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
}
