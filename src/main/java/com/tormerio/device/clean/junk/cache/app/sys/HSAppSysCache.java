package com.tormerio.device.clean.junk.cache.app.sys;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.device.common.HSAppInfo;

/**
 * One app's cache as the system cache scan measures it: the internal cache (in the app's data
 * folder) and the external one (Android/data/package/cache). The size (getSize, getUsageTime) is
 * their sum.
 */
public class HSAppSysCache extends HSAppInfo {

    public long internalCacheSize;
    public long externalCacheSize;

    public HSAppSysCache(String packageName) {
        super(packageName);
    }

    /**
     * Must read in the order writeToParcel writes: superclass fields, then the two sizes.
     */
    public HSAppSysCache(Parcel in) {
        super(in);
        internalCacheSize = in.readLong();
        externalCacheSize = in.readLong();
    }

    public final long getSize() {
        return getUsageTime();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(internalCacheSize);
        out.writeLong(externalCacheSize);
    }

    public static final Parcelable.Creator<HSAppSysCache> CREATOR = new Parcelable.Creator<HSAppSysCache>() {
        public HSAppSysCache createFromParcel(Parcel in) {
            return new HSAppSysCache(in);
        }

        public HSAppSysCache[] newArray(int size) {
            return new HSAppSysCache[size];
        }
    };
}
