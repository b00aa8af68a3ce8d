/*
 * App junk entry that adds a file path and a type to HSAppInfo's package name, size and app name,
 * and can be passed through a Parcel. writeToParcel writes the parent's fields first, then path
 * and type. The Parcel constructor reads them in that same order, so the two must change together.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.device.common.HSAppInfo;

public class HSAppJunkCache extends HSAppInfo implements Parcelable {

    public String path;
    public String type;
    
    public HSAppJunkCache(String pkgName, String appName, long cacheSize, String filePath, String cacheType) {
        super(pkgName, cacheSize, appName);
        path = filePath;
        type = cacheType;
    }

    public HSAppJunkCache(Parcel in) {
        super(in);
        path = in.readString();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(path);
        out.writeString(type);
    }

    /**
     * Rebuilds entries through the Parcel constructor and allocates typed arrays for Parcel array
     * reads.
     */
    @SuppressWarnings("rawtypes")
    public static final Parcelable.Creator<HSAppJunkCache> CREATOR = new Parcelable.Creator() {

        public HSAppJunkCache createFromParcel(Parcel in) {
            return new HSAppJunkCache(in);
        }

        public HSAppJunkCache[] newArray(int size) {
            return new HSAppJunkCache[size];
        }
    };

}
