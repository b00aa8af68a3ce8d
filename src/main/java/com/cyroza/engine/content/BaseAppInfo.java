package com.cyroza.engine.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyroza.engine.AppInfo;

/**
 * The engine's verdict on one app or APK file. Danger levels: 0 safe, 1 malicious, 2 risky.
 */
public final class BaseAppInfo implements AppInfo, Parcelable {
    public final String packageName;
    private final String path;
    private final int dangerLevel;
    private final String virusName;
    private final String[] descriptions;

    public BaseAppInfo(String packageName, String path, int dangerLevel, String virusName, String[] descriptions) {
        this.packageName = packageName == null ? "" : packageName;
        this.path = path == null ? "" : path;
        this.dangerLevel = dangerLevel;
        this.virusName = virusName == null ? "" : virusName;
        this.descriptions = descriptions == null ? new String[0] : descriptions;
    }

    BaseAppInfo(Parcel in) {
        packageName = in.readString();
        path = in.readString();
        dangerLevel = in.readInt();
        virusName = in.readString();
        descriptions = in.createStringArray();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getDangerLevel() {
        return dangerLevel;
    }

    @Override
    public String getVirusName() {
        return virusName;
    }

    /**
     * The engine keeps no icons.
     */
    @Override
    public String getIconPath() {
        return "";
    }

    /**
     * What the threat does ("pay: ...", "prv: ...", "behavior: ...").
     */
    public String[] getDescriptions() {
        return descriptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(path);
        dest.writeInt(dangerLevel);
        dest.writeString(virusName);
        dest.writeStringArray(descriptions);
    }

    public static final Parcelable.Creator<BaseAppInfo> CREATOR = new BaseAppInfoCreator();
}
