package com.tormerio.device.clean.junk.cache.nonapp.commonrule;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file found by the common-rule scan: its absolute path, type (the extension, lower case, "" for
 * none), size, and for an APK file what it holds (apkInfo, set by the scan).
 */
public class HSCommonFileCache implements Parcelable {

    public String path;
    public String type;
    public long size;
    public HSApkInfo apkInfo;

    public HSCommonFileCache(File file) {
        path = file.getAbsolutePath();
        size = file.length();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        type = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
    }

    protected HSCommonFileCache(Parcel in) {
        path = in.readString();
        type = in.readString();
        size = in.readLong();
        apkInfo = in.readInt() != 0 ? HSApkInfo.CREATOR.createFromParcel(in) : null;
    }

    /**
     * Whether the file has this extension, in any case.
     */
    public final boolean hasType(String extension) {
        return type.equalsIgnoreCase(extension);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeString(type);
        out.writeLong(size);
        if (apkInfo != null) {
            out.writeInt(1);
            apkInfo.writeToParcel(out, flags);
        } else {
            out.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HSCommonFileCache> CREATOR = new Parcelable.Creator<HSCommonFileCache>() {
        public HSCommonFileCache createFromParcel(Parcel in) {
            return new HSCommonFileCache(in);
        }

        public HSCommonFileCache[] newArray(int size) {
            return new HSCommonFileCache[size];
        }
    };
}
