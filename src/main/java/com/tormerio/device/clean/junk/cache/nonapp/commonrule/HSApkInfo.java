package com.tormerio.device.clean.junk.cache.nonapp.commonrule;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.tormerio.app.framework.AppFramework;

import java.io.File;

/**
 * What an APK file holds, read with the package manager: its package, label and version, and
 * whether that package is installed and at which version. isJunk is set when the file is a
 * readable package; a file that is not stays out of the APK junk.
 */
public class HSApkInfo implements Parcelable {

    public String packageName = "";
    public String appName = "";
    public int versionCode;
    public boolean installed;
    public int installedVersionCode;
    public boolean isJunk;

    public HSApkInfo(File apkFile) {
        PackageManager pm = AppFramework.getContext().getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), 0);
        if (archive == null) {
            return;
        }
        isJunk = true;
        packageName = archive.packageName;
        versionCode = archive.versionCode;
        ApplicationInfo appInfo = archive.applicationInfo;
        if (appInfo != null) {
            // The label is looked up in the archive itself.
            appInfo.sourceDir = apkFile.getPath();
            appInfo.publicSourceDir = apkFile.getPath();
            appName = String.valueOf(appInfo.loadLabel(pm));
        } else {
            appName = packageName;
        }
        try {
            installedVersionCode = pm.getPackageInfo(packageName, 0).versionCode;
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
    }

    protected HSApkInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        versionCode = in.readInt();
        installed = in.readInt() != 0;
        installedVersionCode = in.readInt();
        isJunk = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(packageName);
        out.writeString(appName);
        out.writeInt(versionCode);
        out.writeInt(installed ? 1 : 0);
        out.writeInt(installedVersionCode);
        out.writeInt(isJunk ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HSApkInfo> CREATOR = new Parcelable.Creator<HSApkInfo>() {
        public HSApkInfo createFromParcel(Parcel in) {
            return new HSApkInfo(in);
        }

        public HSApkInfo[] newArray(int size) {
            return new HSApkInfo[size];
        }
    };
}
