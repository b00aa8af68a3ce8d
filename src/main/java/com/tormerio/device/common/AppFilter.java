package com.tormerio.device.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Package lists that the app loaders check (AppStateChecker.isAppEligible): a package in the
 * blacklist is never let through, and a system app is let through, when system apps are checked,
 * only if it is in the whitelist. Parcelable, since it travels to the services of the ":work"
 * process; copy-on-write lists, since a scan may read them while the caller changes them.
 */
public class AppFilter implements Parcelable {

    public final CopyOnWriteArrayList<String> whitelist = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<String> blacklist = new CopyOnWriteArrayList<>();

    public AppFilter() {
    }

    /**
     * Lets the packages through: they join the whitelist and leave the blacklist.
     */
    public void addWhiteList(List<String> packages) {
        if (packages != null) {
            whitelist.addAllAbsent(packages);
            remove(packages);
        }
    }

    /**
     * Keeps exactly these packages out: they leave the whitelist and replace the blacklist.
     */
    public void removeWhiteList(List<String> packages) {
        if (packages != null) {
            whitelist.removeAll(packages);
            setIgnoreList(packages);
        }
    }

    /**
     * Filters the packages out (blacklist).
     */
    public void add(List<String> packages) {
        if (packages != null) {
            blacklist.addAllAbsent(packages);
        }
    }

    /**
     * Filters out exactly these packages: they replace the blacklist.
     */
    public void setIgnoreList(List<String> packages) {
        blacklist.clear();
        add(packages);
    }

    /**
     * Stops filtering the packages out.
     */
    public void remove(List<String> packages) {
        if (packages != null) {
            blacklist.removeAll(packages);
        }
    }

    protected AppFilter(Parcel in) {
        in.readStringList(whitelist);
        in.readStringList(blacklist);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(whitelist);
        dest.writeStringList(blacklist);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppFilter> CREATOR = new Creator<AppFilter>() {
        public AppFilter createFromParcel(Parcel in) {
            return new AppFilter(in);
        }

        public AppFilter[] newArray(int size) {
            return new AppFilter[size];
        }
    };
}
