/*
 * Static queries about the device and the install: a dp-to-pixel conversion, network state, the
 * packages providing home screens and input methods, and an install-attribution map built from
 * AttributionInfo and a stored referrer string.
 */
package com.bridazo.test.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.attribution.AttributionInfo;
import com.tormerio.commons.storage.LocalStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SystemInfo {
    public static int dipToPixels(int dp) {
        return Math.round(((float) dp) * AppFramework.getContext().getResources().getDisplayMetrics().density);
    }

    public static boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) AppFramework.getContext().getSystemService("connectivity")).getActiveNetworkInfo();
        // False when there is no active network and also when one exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static List<String> getLauncherPackages() {
        PackageManager packageManager = AppFramework.getContext().getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // Resolves activities handling the main action with the home category; flag 65536 is
        // MATCH_DEFAULT_ONLY, so only activities accepting the default category are returned.
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 65536);
        List<String> arrayList = new ArrayList();
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            // One entry per resolved activity, so a package with several home activities appears
            // more than once.
            arrayList.add(resolveInfo.activityInfo.packageName);
        }
        return arrayList;
    }

    public static List<String> getInputMethodPackages() {
        List<InputMethodInfo> inputMethodList = ((InputMethodManager) AppFramework.getContext().getSystemService("input_method")).getInputMethodList();
        List<String> arrayList = new ArrayList();
        for (InputMethodInfo inputMethodInfo : inputMethodList) {
            arrayList.add(inputMethodInfo.getPackageName());
        }
        return arrayList;
    }

    public static Map<String, String> getInstallReferrerInfo() {
        Map<String, String> hashMap = new HashMap();
        AttributionInfo.AttributionData attribution = AttributionInfo.getAttribution(AppFramework.getContext());
        hashMap.put("IsDefault", Boolean.valueOf(attribution.defaulted).toString());
        String installMode = "UNKNOWN";
        // Only ORGANIC and NON_ORGANIC statuses are mapped by name; any other status is stored as
        // UNKNOWN.
        if (attribution.status == AttributionInfo.AttributionData.AttributionStatus.ORGANIC) {
            installMode = "ORGANIC";
        } else if (attribution.status == AttributionInfo.AttributionData.AttributionStatus.NON_ORGANIC) {
            installMode = "NON_ORGANIC";
        }
        hashMap.put("InstallMode", installMode);
        hashMap.put("MediaSource", attribution.mediaSource);
        hashMap.put("CampaignName", attribution.campaign);
        hashMap.put("CampaignID", attribution.campaignId);
        // The referrer is read from the "optimizer_our_app_installed_receiver" store and is an
        // empty string when none was saved.
        hashMap.put("ReferrerString", LocalStorage.getInstance(AppFramework.getContext(), "optimizer_our_app_installed_receiver").getString("REFERRER", ""));
        return hashMap;
    }
}
