/*
 * Extends the app record with a main process id, which is -1 until set, and an array of process
 * ids. Both are parcelled after the parent's fields, in the same order they are read back.
 */
package com.tormerio.device.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

public class HSAppRunningInfo extends HSAppInfo implements Parcelable {
    protected int pid = -1;
    protected int[] pids;

    /**
     * Kept for the same reflective construction as the parent's String constructor.
     */
    @Keep
    public HSAppRunningInfo(String packageName) {
        super(packageName);
    }

    public final void setPid(final int pid) {
        this.pid = pid;
    }

    public final void setPids(final int[] pids) {
        this.pids = pids;
    }

    public final int[] getPids() {
        return pids;
    }

    public final int getPid() {
        return pid;
    }

    public HSAppRunningInfo() {
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(pid);
        // A null array is written as length -1 and comes back as null from createIntArray.
        dest.writeIntArray(pids);
    }

    public HSAppRunningInfo (Parcel in) {
        super(in);
        pid = in.readInt();
        pids = in.createIntArray();
    }

    public static final Creator<HSAppRunningInfo> CREATOR = new Creator<HSAppRunningInfo>() {
        public HSAppRunningInfo createFromParcel(Parcel in) {
            return new HSAppRunningInfo(in);
        }

        public HSAppRunningInfo[] newArray(int size) {
            return new HSAppRunningInfo[size];
        }
    };
}
