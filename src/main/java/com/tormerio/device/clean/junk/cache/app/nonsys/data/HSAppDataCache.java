package com.tormerio.device.clean.junk.cache.app.nonsys.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

/**
 * A data folder on external storage that the AppData rule database gives to an app: the same
 * fields as an app junk entry (package, app name, size, path, type).
 */
public class HSAppDataCache extends HSAppJunkCache {

    public HSAppDataCache(String pkgName, String appName, long cacheSize, String filePath, String cacheType) {
        super(pkgName, appName, cacheSize, filePath, cacheType);
    }

    public HSAppDataCache(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<HSAppDataCache> CREATOR = new Parcelable.Creator<HSAppDataCache>() {
        public HSAppDataCache createFromParcel(Parcel in) {
            return new HSAppDataCache(in);
        }

        public HSAppDataCache[] newArray(int size) {
            return new HSAppDataCache[size];
        }
    };
}
