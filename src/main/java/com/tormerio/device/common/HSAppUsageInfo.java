/*
 * Extends the running-app record with usage counters, resource figures and shares. It turns
 * usagePercent into a time estimate by combining it with the shared BatteryEstimator instance. Its
 * parcel layout follows the parent's, and write and read order must stay aligned field by field.
 */
package com.tormerio.device.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

public class HSAppUsageInfo extends HSAppRunningInfo implements Parcelable {
    public long launchCount = 0;
    public long lastUsedTime = 0;
    public long totalTime = 0;
    public long cpuTime = 0;
    public long networkTime = 0;
    public long backgroundTime = 0;
    public long wakeTime = 0;
    private float cpuLoad = 0f;
    private float memoryUsage = 0f;
    private float diskUsage = 0f;
    private float networkUsage = 0f;
    public float batteryShare = 0f;
    public float usagePercent = 0f;
    private int usageCount = 0;
    private boolean active = false;
    private int uid = -1;
    private int priorityLevel = -1;
    /**
     * Not parcelled, so unparceled copies hold -1.
     */
    public long firstSeenTime = -1;


    @Keep
    public HSAppUsageInfo(String packageName) {
        super(packageName);
    }

    public final int getEstimatedMinutes() {
        BatteryEstimator batteryEstimator = BatteryEstimator.InstanceHolder.getInstance();
        // The first call anywhere creates the estimator singleton, which registers its battery
        // receiver.
        float remainingMilli = batteryEstimator.getEstimatedRemainingMillis();
        // Takes half of usagePercent's share of the remaining time, then converts to whole
        // minutes: 29,214,000 ms at 10% gives 1,460,700 ms, which is 24 minutes. Results of zero
        // or below become 1.
        int minutes = Long.valueOf(Float.valueOf(remainingMilli * usagePercent / 100.0f * 0.5f).longValue() / 60 / 1000).intValue();
        return minutes <= 0 ? 1 : minutes;
    }

    public HSAppUsageInfo() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(launchCount);
        dest.writeLong(lastUsedTime);
        dest.writeLong(totalTime);
        // These are written out of declaration order: backgroundTime and wakeTime come before
        // cpuTime and networkTime. The Parcel constructor reads them in this same order.
        dest.writeLong(backgroundTime);
        dest.writeLong(wakeTime);
        dest.writeLong(cpuTime);
        dest.writeLong(networkTime);
        dest.writeFloat(cpuLoad);
        dest.writeFloat(memoryUsage);
        dest.writeFloat(diskUsage);
        dest.writeFloat(networkUsage);
        dest.writeFloat(batteryShare);
        dest.writeFloat(usagePercent);
        dest.writeInt(usageCount);
        dest.writeInt(active ? 1 : 0);
        dest.writeInt(uid);
        dest.writeInt(priorityLevel);
    }

    public HSAppUsageInfo(Parcel in) {
        super(in);
        launchCount = in.readLong();
        lastUsedTime = in.readLong();
        totalTime = in.readLong();
        backgroundTime = in.readLong();
        wakeTime = in.readLong();
        cpuTime = in.readLong();
        networkTime = in.readLong();
        cpuLoad = in.readFloat();
        memoryUsage = in.readFloat();
        diskUsage = in.readFloat();
        networkUsage = in.readFloat();
        batteryShare = in.readFloat();
        usagePercent = in.readFloat();
        usageCount = in.readInt();
        active = in.readInt() == 1;
        uid = in.readInt();
        priorityLevel = in.readInt();
    }

    public static final Creator<HSAppUsageInfo> CREATOR = new Creator<HSAppUsageInfo>() {
        public HSAppUsageInfo createFromParcel(Parcel in) {
            return new HSAppUsageInfo(in);
        }

        public HSAppUsageInfo[] newArray(int size) {
            return new HSAppUsageInfo[size];
        }
    };
}
