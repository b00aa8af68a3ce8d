/*
 * Initializes the two native-ad vendor SDKs once per process, using credentials from remote
 * config. The first call to initSdks sets the guard flag before any SDK work. Later calls
 * therefore return at once, even when a vendor was skipped for missing configuration. Each vendor
 * is initialized only when its adapter reports the SDK present and every config value it needs is
 * non-empty.
 */
package com.bravoria.adadapter;

import android.content.Context;
import android.text.TextUtils;

import com.bravoria.adadapter.MobVistaNativeAdapter.MobVistaNativeAdapter;
import com.bravoria.adadapter.YeahmobiNativeAdapter.YeahmobiNativeAdapter;
import com.pridefen.ads.core.CTService;
import com.tormerio.commons.config.RemoteConfig;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;

public final class AdSdkInitializer {

    /**
     * Guarded by the class lock through the synchronized initSdks, and set on the first call
     * whatever the outcome.
     */
    private static boolean initialized = false;

    public synchronized static void initSdks(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;

        if (MobVistaNativeAdapter.isSdkAvailable()) {
            MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
            String appId = RemoteConfig.getString("", new String[]{"adAdapter", "mobvistanative", "appid"});
            String appKey = RemoteConfig.getString("", new String[]{"adAdapter", "mobvistanative", "appkey"});
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                sdk.init(sdk.getMVConfigurationMap(appId, appKey), context);
            }
        }
        if (YeahmobiNativeAdapter.isSdkAvailable()) {
            String placementId= RemoteConfig.getString("", new String[]{"adAdapter", "yeahmobinative", "placementid"});
            if (!TextUtils.isEmpty(placementId)){
                CTService.init(context, placementId);
            }
        }
    }
}
