package com.tormerio.device.clean.memory;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.tormerio.device.common.HSAppRunningInfo;

/**
 * A running app with the memory its processes use: size is the total PSS in bytes, and startTime
 * the start of its main process in milliseconds of uptime, -1 when unknown.
 */
public class HSAppMemory extends HSAppRunningInfo implements Parcelable {
    private long size = 0;
    public long startTime = -1;

    @Keep
    public HSAppMemory(String packageName) {
        super(packageName);
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(size);
        dest.writeLong(startTime);
    }

    public HSAppMemory(Parcel in) {
        super(in);
        size = in.readLong();
        startTime = in.readLong();
    }

    public static final Creator<HSAppMemory> CREATOR = new Creator<HSAppMemory>() {
        public HSAppMemory createFromParcel(Parcel in) {
            return new HSAppMemory(in);
        }

        public HSAppMemory[] newArray(int size) {
            return new HSAppMemory[size];
        }
    };
}
