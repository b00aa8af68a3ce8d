/*
 * Parcelable snapshot of the antivirus engine's state that can be passed between processes. The
 * no-argument constructor reads the SDK, engine and signature library versions, the ability mode
 * and the network flag from AVLEngine. It also reads the last successful update time from
 * LIB_CLEAN_PREFS storage. The UpdateInfo constructor starts from that same snapshot and adds any
 * pending engine or library update on top. writeToParcel and the Parcel constructor define one
 * wire order that must stay identical in both.
 */
package com.tormerio.device.clean.security;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.UpdateInfo;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;

/**
 * 安全病毒库和引擎版本信息实体
 */
public class HSSecurityEngineInfo implements Parcelable {

    /* 安全SDK版本号 */
    private String sdkVersion = "";
    // 是否打开联网查杀功能
    private boolean networkEnabled;
    // 最后一次更新成功时间
    private long lastUpdatedTime;

    // 当前杀毒引擎版本号(用于标记)
    public String engineVersion;
    // (如果有)待更新引擎版本号
    public String newEngineVersion;

    // 当前病毒库版本号(用于标记)
    public String virusLibVersion;
    // (如果有)待新增病毒库版本号
    public String newVirusLibVersion;
    /**
     * True only when UpdateInfo reported sigLibUpdate == 1; newVirusLibVersion and
     * newVirusLibFileSize are filled only in that case and otherwise keep "" and 0.
     */
    public boolean virusNeedUpdate;
    public long newVirusLibFileSize;

    /**
     * True only when UpdateInfo reported engineUpdate == 1; newEngineVersion and newEngineFileSize
     * are set only then.
     */
    public boolean engineNeedUpdate;

    private long newEngineFileSize;

    /**
     * Raw mode value from AVLEngine; toString prints 2 as ABILITY_MODE_AVT and every other value
     * as ABILITY_MODE_STANDARD.
     */
    int abilityMode;

    public HSSecurityEngineInfo() {
        engineVersion = "";
        newEngineVersion = "";
        newEngineFileSize = 0;
        virusLibVersion = "";
        virusNeedUpdate = false;
        newVirusLibVersion = "";
        newVirusLibFileSize = 0;
        engineNeedUpdate = false;

        sdkVersion = AVLEngine.getSdkVersion();
        engineVersion = AVLEngine.getEngineVersion();
        virusLibVersion = AVLEngine.getSigLibVersion();
        abilityMode = AVLEngine.getAbilityMode();
        networkEnabled = AVLEngine.isNetworkEnabled();

        // Same storage name and key that HSSecurityProvider reads for
        // GET_ENGINE_LAST_UPDATED_TIME; 0 means no update time was ever stored.
        final LocalStorage cps = LocalStorage.getInstance(AppFramework.getContext(), "LIB_CLEAN_PREFS");
        lastUpdatedTime = cps.getLong("KEY_SECURITY_UPDATED_TIME", 0L);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean travels as one
     * byte, where any non-zero byte means true.
     */
    public HSSecurityEngineInfo(final Parcel in) {
        sdkVersion = in.readString();
        lastUpdatedTime = in.readLong();
        networkEnabled = in.readByte() != 0;
        abilityMode = in.readInt();
        engineVersion = in.readString();
        engineNeedUpdate = in.readByte() != 0;
        newEngineVersion = in.readString();
        newEngineFileSize = in.readLong();
        virusLibVersion = in.readString();
        virusNeedUpdate = in.readByte() != 0;
        newVirusLibVersion = in.readString();
        newVirusLibFileSize = in.readLong();
    }

    public HSSecurityEngineInfo(UpdateInfo info) {
        // Running this() first means a null info still yields a full current snapshot with both
        // update flags false and the new-version fields empty.
        this();
        if (info != null) {
            // Only the value 1 counts, so engineUpdate 0 or 2 leaves the flag false and skips
            // copying the size and version.
            engineNeedUpdate = info.engineUpdate == 1;
            if (engineNeedUpdate) {
                newEngineFileSize = info.engineSize;
                newEngineVersion = info.newEngineVersion;
            }
            virusNeedUpdate = info.sigLibUpdate == 1;
            if (virusNeedUpdate) {
                newVirusLibFileSize = info.sigLibSize;
                newVirusLibVersion = info.newSigLibVersion;
            }
        }
    }

    public final boolean hasUpdate() {
        return engineNeedUpdate //
                || virusNeedUpdate;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Multi-line debug dump; the new-version and size rows appear only for a part whose update
     * flag is set.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n************************* SDK Version:" + sdkVersion + "  **********************");
        sb.append("\nCurrent EngineVersion      ").append(engineVersion);
        sb.append("\nCurrent VirusLibVersion    ").append(virusLibVersion);
        sb.append("\nlastUpdatedTime            ").append(lastUpdatedTime);
        sb.append("\nabilityMode                ").append(abilityMode == 2 ? "ABILITY_MODE_AVT" //
                : "ABILITY_MODE_STANDARD");

        sb.append("\nnetworkEnabled             ").append(networkEnabled);
        sb.append("\n---------------------------------------------------");
        sb.append("\nEngine NeedUpdate          ").append(engineNeedUpdate);
        if (engineNeedUpdate) {
            sb.append("\nNew EngineVersion        ").append(newEngineVersion);
            sb.append("\nNew EngineFileSize       ").append(newEngineFileSize);
        }
        sb.append("\nvirusNeedUpdate            ").append(virusNeedUpdate);
        if (virusNeedUpdate) {
            sb.append("\nNew VirusLibVersion      ").append(newVirusLibVersion);
            sb.append("\nNew VirusLibFileSize     ").append(newVirusLibFileSize);
        }
        sb.append("\n**********************************************************************");
        return sb.toString();
    }

    /**
     * This order is the wire format; a field added or moved here must be changed the same way in
     * the Parcel constructor, or every later field is read from the wrong offset.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(sdkVersion);
        dest.writeLong(lastUpdatedTime);
        dest.writeByte((byte)(networkEnabled ? 1 : 0));
        dest.writeInt(abilityMode);
        dest.writeString(engineVersion);
        dest.writeByte((byte)(engineNeedUpdate ? 1 : 0));
        dest.writeString(newEngineVersion);
        dest.writeLong(newEngineFileSize);
        dest.writeString(virusLibVersion);
        dest.writeByte((byte)(virusNeedUpdate ? 1 : 0));
        dest.writeString(newVirusLibVersion);
        dest.writeLong(newVirusLibFileSize);
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<HSSecurityEngineInfo> CREATOR =
            new Parcelable.Creator<HSSecurityEngineInfo>() {
                public HSSecurityEngineInfo createFromParcel(final Parcel in) {
                    return new HSSecurityEngineInfo(in);
                }

                public HSSecurityEngineInfo[] newArray(final int size) {
                    return new HSSecurityEngineInfo[size];
                }
            };
}
