package com.tormerio.device.clean.junk.cache.nonapp.pathrule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file or folder whose path the ADCache rule database lists: its size, absolute path and the
 * rule's type (PATH_TYPE).
 */
public class HSPathFileCache implements Parcelable {

    public long size;
    public String path;
    public String type;

    public HSPathFileCache(long size, String path, String type) {
        this.size = size;
        this.path = path;
        this.type = type;
    }

    protected HSPathFileCache(Parcel in) {
        size = in.readLong();
        path = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(size);
        out.writeString(path);
        out.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HSPathFileCache> CREATOR = new Parcelable.Creator<HSPathFileCache>() {
        public HSPathFileCache createFromParcel(Parcel in) {
            return new HSPathFileCache(in);
        }

        public HSPathFileCache[] newArray(int size) {
            return new HSPathFileCache[size];
        }
    };
}
