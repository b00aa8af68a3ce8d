/*
 * Wraps one common-rule file cache as a junk item, taking package and app names from its apk info
 * only when the cache has the apk type.
 */
package com.bridazo.test.module.junkclean.items;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSApkInfo;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

public final class ApkJunkItem extends JunkItem {
    public HSCommonFileCache cache;
    public HSApkInfo apkInfo = null;

    public ApkJunkItem(HSCommonFileCache cache) {
        this.cache = cache;
        if (cache.hasType("apk")) {
            apkInfo = cache.apkInfo;
        }
        // An installed app whose file has a higher versionCode than the installed one starts
        // deselected, so getSelectedJunkSize leaves it out.
        if (apkInfo != null && apkInfo.installed && apkInfo.versionCode > apkInfo.installedVersionCode) {
            setSelected(false);
        }
    }

    @Override
    public final String getName() {
        // Without apk info, name and description are empty, so all such items share the hashCode
        // of APK_JUNK alone.
        return apkInfo != null ? apkInfo.packageName : "";
    }

    @Override
    public final String getDescription() {
        return apkInfo != null ? apkInfo.appName : "";
    }

    @Override
    public final String getType() {
        return "APK_JUNK";
    }

    @Override
    public final long getSize() {
        return cache.size;
    }
}
