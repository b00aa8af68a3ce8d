package com.bridazo.test.module.whostealdata;

import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The apps the user trusts with mobile data in the background: "who steals my data" does not
 * list them. Kept as package names in the "optimizer_who_steal_data" store.
 */
public final class TrustedAppsProvider {

    private static final String PREF_FILE = "optimizer_who_steal_data";
    private static final String PREF_KEY_TRUSTED_APPS = "PREF_KEY_TRUSTED_APPS";

    private TrustedAppsProvider() {
    }

    private static LocalStorage storage() {
        return LocalStorage.getInstance(AppFramework.getContext(), PREF_FILE);
    }

    /**
     * The trusted package names, in the order they were trusted; a new list each call.
     */
    public static synchronized List<String> getTrustedApps() {
        String joined = storage().getString(PREF_KEY_TRUSTED_APPS, "");
        List<String> apps = new ArrayList<>();
        if (!TextUtils.isEmpty(joined)) {
            apps.addAll(Arrays.asList(joined.split(",")));
        }
        return apps;
    }

    public static synchronized void addTrustedApp(String packageName) {
        List<String> apps = getTrustedApps();
        if (!apps.contains(packageName)) {
            apps.add(packageName);
            storage().putString(PREF_KEY_TRUSTED_APPS, TextUtils.join(",", apps));
        }
    }

    public static synchronized void removeTrustedApp(String packageName) {
        List<String> apps = getTrustedApps();
        if (apps.remove(packageName)) {
            storage().putString(PREF_KEY_TRUSTED_APPS, TextUtils.join(",", apps));
        }
    }
}
