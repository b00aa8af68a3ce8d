/*
 * Per-app scan record that identifies an installed package or an APK file, holds the engine
 * verdict (virusName, dangerLevel and filtered descriptions), and crosses processes as a
 * Parcelable. Installed apps are filled through the package-name constructor or loadAppLabel,
 * which use sourceType 1 and point tag at the installed APK. Files go through parseApkFile, which
 * sets sourceType 2 and points tag at the file when parsing succeeds. getIconPath and getApkHash
 * compute their values on first use and cache them. getApkHash hashes the file named by tag and
 * calls loadPackageInfo when tag is empty.
 */
package com.tormerio.device.clean.security;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyroza.engine.AppInfo;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.security.scan2.EngineHelper;
import com.tormerio.device.common.HSAppInfo;
import com.tormerio.device.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 安全(恶意软件)扫描结果信息，一个软件对应一个HSSecurityInfo实例。
 */
public class HSSecurityInfo extends HSAppInfo implements Parcelable, AppInfo {

    /**
     * Checked in list order by getDangerType with a case-insensitive prefix match, and the first
     * hit wins, so the order matters; SAFE and UNKNOWN are matched like the other entries.
     */
    public static final ArrayList<String> virusTypeNames = new ArrayList<>();
    static {
        virusTypeNames.add("SAFE");
        virusTypeNames.add("UNKNOWN");

        // 经典病毒类型
        virusTypeNames.add("Virus"); // 病毒
        virusTypeNames.add("Worm"); // 蠕虫
        virusTypeNames.add("Trojan"); // 木马
        virusTypeNames.add("G-Ware"); // 灰色软件
        virusTypeNames.add("Tool"); // 商业工具
        virusTypeNames.add("RiskWare"); // 风险软件
        virusTypeNames.add("PornWare"); // 色情软件
        virusTypeNames.add("PayWare"); // 资费软件
        // 其他病毒分类
        virusTypeNames.add("AdWare"); // 推广软件
        virusTypeNames.add("AvTest"); // 测试
    }

    private int versionCode;
    private String iconPath2;
    private String versionName;
    public long firstInstallTime;
    private long lastUpdateTime;
    private String apkHash;
    public String filePath;
    private String fileName;
    private boolean parsedFromFile;
    private boolean installed;
    private int archiveVersionCode;
    private String archiveVersionName;
    private long fileSize;
    public long lastModified;
    public int sourceType;

    public String virusName;
    public List<String> virusDescriptions;
    public int dangerLevel;

    /**
     * Defaults only, with no package lookup; dangerLevel -1 marks an app that has not been
     * scanned, and sourceType 1 marks an installed package.
     */
    public HSSecurityInfo() {
        super("");
        iconPath2 = "";
        versionCode = 0;
        versionName = "";
        firstInstallTime = 0;
        lastUpdateTime = 0;
        apkHash = "";
        filePath = "";
        fileName = "";
        parsedFromFile = false;
        installed = false;
        archiveVersionCode = 0;
        archiveVersionName = "";
        fileSize = 0;
        lastModified = 0;

        virusName = "";
        virusDescriptions = new ArrayList<String>();
        dangerLevel = -1;
        sourceType = 1;
    }

    /**
     * Applies the same defaults as the other constructors, then reads this class's fields after
     * super(in) in writeToParcel order. iconPath2 and apkHash are not parcelled, so getIconPath()
     * and getApkHash recompute them on the receiving side.
     */
    public HSSecurityInfo(Parcel in) {
        super(in);
        iconPath2 = "";
        versionCode = 0;
        versionName = "";
        firstInstallTime = 0;
        lastUpdateTime = 0;
        apkHash = "";
        filePath = "";
        fileName = "";
        parsedFromFile = false;
        installed = false;
        archiveVersionCode = 0;
        archiveVersionName = "";
        fileSize = 0;
        lastModified = 0;
        virusName = "";
        virusDescriptions = new ArrayList<String>();
        dangerLevel = -1;
        sourceType = 1;

        // virusDescriptions is replaced by the list createStringArrayList builds, which matches
        // the writeStringList call at the end of writeToParcel.
        versionCode = in.readInt();
        versionName = in.readString();
        firstInstallTime = in.readLong();
        lastUpdateTime = in.readLong();
        filePath = in.readString();
        fileName = in.readString();
        parsedFromFile = in.readByte() != 0;
        installed = in.readByte() != 0;
        archiveVersionCode = in.readInt();
        archiveVersionName = in.readString();
        fileSize = in.readLong();
        lastModified = in.readLong();
        sourceType = in.readInt();
        virusName = in.readString();
        dangerLevel = in.readInt();
        virusDescriptions = in.createStringArrayList();
    }

    /**
     * Because sourceType is set to 1 just before, loadPackageInfo takes the installed-package
     * branch and fills the version, install times, label and tag.
     */
    public HSSecurityInfo(String packageName) {
        super(packageName);
        iconPath2 = "";
        versionCode = 0;
        versionName = "";
        firstInstallTime = 0;
        lastUpdateTime = 0;
        apkHash = "";
        filePath = "";
        fileName = "";
        parsedFromFile = false;
        installed = false;
        archiveVersionCode = 0;
        archiveVersionName = "";
        fileSize = 0;
        lastModified = 0;
        virusName = "";
        virusDescriptions = new ArrayList<String>();
        dangerLevel = -1;
        sourceType = 1;
        loadPackageInfo();
    }

    /**
     * 加载APP信息
     */
    private void loadPackageInfo() {
        // For an installed package, tag becomes the APK's publicSourceDir; for a file source, it
        // becomes filePath. getApkHash hashes whichever path tag holds.
        if (sourceType == 1) {
            try {
                PackageManager pm = AppFramework.getContext().getPackageManager();
                PackageInfo packInfo = pm.getPackageInfo(packageName, 0);
                if (packInfo != null) {
                    versionCode = packInfo.versionCode;
                    versionName = packInfo.versionName;
                    firstInstallTime = packInfo.firstInstallTime;
                    lastUpdateTime = packInfo.lastUpdateTime;
                    // If getPackageInfo throws, for example because the package is not installed,
                    // the catch leaves every field at its prior value.
                    label = packInfo.applicationInfo.loadLabel(pm).toString();
                    tag = packInfo.applicationInfo.publicSourceDir;
                }
            } catch (Exception e) {
            }
        } else {
            tag = filePath;
        }
    }

    /**
     * 解析APK文件
     */
    public final HSSecurityInfo parseApkFile(File apkFile) {
        try {
            // File metadata is recorded before parsing, so path, name, size and modification time
            // survive even when the archive cannot be parsed.
            this.filePath = apkFile.getPath();
            this.fileName = apkFile.getName();
            this.fileSize = apkFile.length();
            this.lastModified = apkFile.lastModified();
            PackageManager pm = AppFramework.getContext().getPackageManager();
            PackageInfo packInfo = pm.getPackageArchiveInfo(apkFile.getPath(), 0);
            if (packInfo != null) {
                // The archive's own package name replaces any earlier one; getIconPath later
                // derives the icon file name from it.
                this.packageName = packInfo.packageName.trim();
                this.archiveVersionCode = packInfo.versionCode;
                this.archiveVersionName = packInfo.versionName;

                if (Build.VERSION.SDK_INT >= 8) {
                    tag = this.filePath;
                    // Pointing both source directories at the archive lets PackageManager load the
                    // label and icon from a file that is not installed.
                    packInfo.applicationInfo.sourceDir = this.filePath;
                    packInfo.applicationInfo.publicSourceDir = this.filePath;
                }
                final CharSequence label = pm.getApplicationLabel(packInfo.applicationInfo);
                // Trims the label and removes non-breaking spaces; a null label becomes "".
                this.label = (label != null ? label.toString().trim().replace("\u00A0", "") : "");
                // The icon path must be computed after packageName is set, because the file name
                // is a hash of the package name.
                this.iconPath2 = getIconPath();
                FileUtils.saveDrawableAsPng(iconPath2, packInfo.applicationInfo.loadIcon(pm));
                parsedFromFile = true;
            }
        } catch (Exception e) {
        }
        // sourceType becomes 2 even when parsing failed, so a later loadPackageInfo takes the file
        // branch and uses filePath as tag.
        sourceType = 2;
        return this;
    }

    /**
     * 获取应用Icon文件路径
     */
    @Override
    public final String getIconPath() {
        // The path is computed once and cached; the external cache directory is preferred, and the
        // internal one is used when it is unavailable. The file name is md5(packageName) + ".png",
        // so records that share a package share an icon file.
        if (TextUtils.isEmpty(this.iconPath2)) {
            File cacheDir = AppFramework.getContext().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = AppFramework.getContext().getCacheDir();
            }
            this.iconPath2 =
                    cacheDir.getPath() + File.separator + FileUtils.md5(this.packageName)
                            + ".png";
        }
        return this.iconPath2;
    }

    public final HSSecurityInfo loadAppLabel(String packageName) {
        // An empty or null name returns the object unchanged; otherwise installed reflects whether
        // the lookup returned info, and sourceType is forced to 1 even when the lookup threw.
        if (!TextUtils.isEmpty(packageName)) {
            this.packageName = packageName;
            try {
                final PackageManager pm = AppFramework.getContext().getPackageManager();
                PackageInfo packInfo = pm.getPackageInfo(packageName, 0);
                installed = (packInfo != null);
                if (packInfo != null) {
                    versionCode = packInfo.versionCode;
                    versionName = packInfo.versionName;
                    firstInstallTime = packInfo.firstInstallTime;
                    lastUpdateTime = packInfo.lastUpdateTime;
                    label = packInfo.applicationInfo.loadLabel(pm).toString();
                    iconPath2 = getIconPath();
                    FileUtils.saveDrawableAsPng(iconPath2, packInfo.applicationInfo.loadIcon(pm));
                    tag = packInfo.applicationInfo.publicSourceDir;
                }
            } catch (Exception e) {
            }
            sourceType = 1;
        }
        return this;
    }

    /**
     * The AppInfo overrides expose the file path, danger level and virus name.
     */
    @Override
    public final String getPath() {
        // These three overrides are what AppInfo callers see of this record.
        return this.filePath;
    }

    @Override
    public final int getDangerLevel() {
        return this.dangerLevel;
    }

    @Override
    public final String getVirusName() {
        return this.virusName;
    }

    public int describeContents() {
        return 0;
    }

    public final String getApkHash() {
        // The hash is computed once and cached; when tag is still empty, loadPackageInfo refills
        // it from the installed package or from filePath, depending on sourceType.
        if (TextUtils.isEmpty(this.apkHash)) {
            if (TextUtils.isEmpty(tag)) {
                loadPackageInfo();
            }
            this.apkHash = EngineHelper.calculateHash(new File(this.tag));
        }
        return this.apkHash;
    }

    public final boolean isSafe() {
        // Both -1 (not scanned) and 0 count as safe; for example, a dangerLevel of 100 makes this
        // false.
        return this.dangerLevel <= 0;
    }

    /**
     * With dangerLevel 200 and virusName "Trojan.Android.Foo", the lowercase name starts with
     * "trojan", so the result is "Trojan". A name that matches no entry gives "UNKNOWN".
     */
    public final String getDangerType() {
        if (isSafe()) {
            return "SAFE";
        }
        if (!TextUtils.isEmpty(this.virusName)) {
            final String typeName = this.virusName.toLowerCase();
            for (final String type : virusTypeNames) {
                if (typeName.startsWith(type.toLowerCase())) {
                    return type;
                }
            }
        }
        return "UNKNOWN";
    }

    public final void setVirusDescriptions(String[] descp) {
        // A null or empty array leaves the current list untouched; otherwise the list is cleared
        // and rebuilt.
        if (descp != null && descp.length != 0) {
            this.virusDescriptions.clear();
            for (final String desc : descp) {
                if (TextUtils.isEmpty(desc)) {
                    continue;
                }
                // Each replace pass collapses double spaces once, so four spaces become two rather
                // than one.
                final String virusDes = desc.trim().replace("  ", " ");
                // Only pay:, prv: and behavior: entries with text after the prefix are kept; for
                // example, " pay:sms " is trimmed and kept, while a bare "pay:" is dropped.
                if ((virusDes.startsWith("pay:")) && (virusDes.length() > 4)) {
                    this.virusDescriptions.add(virusDes);
                } else if ((virusDes.startsWith("prv:")) && (virusDes.length() > 4)) {
                    this.virusDescriptions.add(virusDes);
                } else if ((virusDes.startsWith("behavior:")) && (virusDes.length() > 9)) {
                    this.virusDescriptions.add(virusDes);
                }
            }
        }
    }

    /**
     * Only non-empty parts are printed, and the danger line appears only once the app has been
     * scanned. A code outside 0, 100, 200 and 300 prints empty braces.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n**********************************************************************");
        if (!TextUtils.isEmpty(label)) {
            sb.append("\n{ AppName = ").append(label).append(" } ");
        }
        if (!TextUtils.isEmpty(packageName)) {
            sb.append("\n{ Pkg = ").append(packageName).append(" } ");
        }
        if (!TextUtils.isEmpty(filePath)) {
            sb.append("\n{ Path = ").append(filePath).append(" } ");
        }
        if (dangerLevel != -1) {
            sb.append("\n{ DangerLevel = ");
            switch (dangerLevel) {
                case -1:
                    sb.append("LEVEL_INIT");
                    break;
                case 0:
                    sb.append("LEVEL_SAFE");
                    break;
                case 100:
                    sb.append("LEVEL_RISKY");
                    break;
                case 200:
                    sb.append("LEVEL_MALICIOUS");
                    break;
                case 300:
                    sb.append("LEVEL_UNDEFINE");
                    break;
                default:
                    break;
            }
            sb.append(" }");
        }
        if (!TextUtils.isEmpty(virusName)) {
            sb.append("\n{ Virus = ").append(virusName).append(" } ");
            sb.append("\n{ DangerType = ").append(getDangerType()).append(" } ");
        }
        if (!virusDescriptions.isEmpty()) {
            sb.append("\n{ virusDes = ");
            int desIndex = 0;
            // The first description sits on the opening line; each later one starts on a new line
            // indented to line up under it.
            for (String s : virusDescriptions) {
                desIndex++;
                if (desIndex > 1) {
                    sb.append("\n              ");
                }
                sb.append("[").append(s).append("] ");
            }
            sb.append(" }\n");
        }
        sb.append("**********************************************************************\n");
        return sb.toString();
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        // The superclass fields go first, matching super(in) in the Parcel constructor, followed
        // by this class's fields in the constructor's read order.
        super.writeToParcel(dest, flags);

        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeLong(firstInstallTime);
        dest.writeLong(lastUpdateTime);
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeByte((byte) (parsedFromFile ? 1 : 0));
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeInt(archiveVersionCode);
        dest.writeString(archiveVersionName);
        dest.writeLong(fileSize);
        dest.writeLong(lastModified);
        dest.writeInt(sourceType);
        dest.writeString(virusName);
        dest.writeInt(dangerLevel);
        dest.writeStringList(virusDescriptions);
    }

    /**
     * Required by Parcelable; rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<HSSecurityInfo> CREATOR = new Parcelable.Creator<HSSecurityInfo>() {

        public HSSecurityInfo createFromParcel(final Parcel in) {
            return new HSSecurityInfo(in);
        }

        public HSSecurityInfo[] newArray(final int size) {
            return new HSSecurityInfo[size];
        }
    };
}
