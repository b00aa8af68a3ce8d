/*
 * Holds one app's identity and display data and passes it between components as a Parcelable. The
 * constructor keeps only the part of the package name before any colon. The label and icon path
 * are filled in on first read and cached in their fields. Parcel writing and reading must list the
 * same fields in the same order, and subclasses append their own fields after these.
 */
package com.tormerio.device.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.utils.FileUtils;

import java.io.File;

public class HSAppInfo implements Parcelable {

    public String packageName = "";
    public String label = "";
    protected long usageTime = 0;
    protected String iconPath = "";
    public String tag = "";
    protected boolean systemApp = false;
    protected boolean visible = false;
    protected boolean pinned = false;
    protected boolean locked = false;

    @Keep
    public HSAppInfo(String packageName) {
        this.packageName = packageName.split(":")[0];
    }

    public HSAppInfo(String packageName, long usageTime, String label) {
        this(packageName);
        this.usageTime = usageTime;
        // The fallback uses the argument as given, so a suffix after a colon stays in the label.
        this.label = TextUtils.isEmpty(label) ? packageName : label;
    }

    private static String loadAppLabel(String packageName) {
        try {
            ApplicationInfo info = AppFramework.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The label is trimmed and stripped of non-breaking spaces. Any failure, such as a
            // package that is not installed, returns the package name instead.
            return AppFramework.getContext().getPackageManager().getApplicationLabel(info).toString().trim().replace("\u00A0",""); // non breakable space
        } catch (Exception e) {
        }
        return packageName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final long getUsageTime() {
        return usageTime;
    }

    public final void setUsageTime(long usageTime) {
        this.usageTime = usageTime;
    }

    public final String getLabel() {
        if (TextUtils.isEmpty(label)) {
            label = loadAppLabel(packageName);
        }
        return label;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
    public final void setLocked(boolean locked) { this.locked = locked; }
    public int describeContents() {
        return 0;
    }

    public String getIconPath() {
        if (TextUtils.isEmpty(iconPath)) {
            File cacheDir = AppFramework.getContext().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = AppFramework.getContext().getCacheDir();
            }
            // The path is built from an MD5 of the package name under the external cache, or under
            // the internal cache when getExternalCacheDir returns null. The file itself is not
            // created here.
            iconPath = cacheDir.getPath() + File.separator + FileUtils.md5(packageName) + ".png";
        }
        return iconPath;
    }

    public HSAppInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(label);
        dest.writeLong(usageTime);
        dest.writeString(tag);
        dest.writeInt(systemApp ? 1 : 0);
        dest.writeInt(visible ? 1 : 0);
        dest.writeInt(pinned ? 1 : 0);
        dest.writeInt(locked ? 1 : 0);

    }

    public HSAppInfo (Parcel in) {
        packageName = in.readString();
        label = in.readString();
        usageTime = in.readLong();
        tag = in.readString();
        systemApp = in.readInt() == 1;
        visible = in.readInt() == 1;
        pinned = in.readInt() == 1;
        locked = in.readInt() == 1;
    }

    public static final Creator<HSAppInfo> CREATOR = new Creator<HSAppInfo>() {
        public HSAppInfo createFromParcel(Parcel in) {
            return new HSAppInfo(in);
        }

        public HSAppInfo[] newArray(int size) {
            return new HSAppInfo[size];
        }
    };

    @Override
    public int hashCode() {
        // Records with the same package name hash alike.
        return packageName.hashCode();
    }
}
