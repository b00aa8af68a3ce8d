package com.pridefen.ads.core;

import android.view.View;

import com.pridefen.ads.utils.YeLog;
import com.tormerio.commons.config.RemoteConfig;

/** One ad request of the library: what it asks for, where the ad goes and who hears the outcome. */
public final class AdSlot {

    /** Hears what the slot's loader reports (MsgId), with a message or the source type. */
    public interface Listener {
        void onEvent(int msgId, Object data);
    }

    public static final class Config {
        public final String slotId;
        public final boolean isNative;
        public final AdFormat format;

        public Config(String slotId, boolean isNative, AdFormat format) {
            this.slotId = slotId;
            this.isNative = isNative;
            this.format = format;
        }
    }

    /**
     * Addresses the loaders tell of a fill from AdMob and Facebook (settings adAdapter /
     * yeahmobinative / reportUrls / admob, facebook); empty sends nothing.
     */
    public static final class AdUnits {
        public final String admobUnitId = RemoteConfig.getString("", new String[]{"adAdapter", "yeahmobinative", "reportUrls", "admob"});
        public final String fbPlacementId = RemoteConfig.getString("", new String[]{"adAdapter", "yeahmobinative", "reportUrls", "facebook"});
    }

    public final Config config;
    public final AdUnits adUnits = new AdUnits();
    public final CTNative adContainer;
    public View adView;
    public String h5Content;
    public Listener listener;
    private final String unitId;
    private final CTAdEventListener service;

    public AdSlot(Config config, String unitId, CTNative adContainer, CTAdEventListener service) {
        this.config = config;
        this.unitId = unitId;
        this.adContainer = adContainer;
        this.service = service;
    }

    /** The AdMob unit id of the slot. */
    public String getUnitId() {
        return unitId;
    }

    /** The Facebook placement id of the slot. */
    public String getPlacementId() {
        return unitId;
    }

    /** The app's listener of the ad. */
    public CTAdEventListener getService() {
        return service;
    }

    public void report(int msgId) {
        report(msgId, null);
    }

    /** A failure's message becomes the ad's error message. */
    public void report(int msgId, String message) {
        if (msgId == MsgId.MSG_ID_AD_DATA_FAIL && adContainer != null) {
            adContainer.errorsMsg = message;
        }
        if (listener != null) {
            listener.onEvent(msgId, message);
        }
    }

    /** Records an error of the slot beside its load result. */
    public void report(CTError error, String message) {
        YeLog.e("AdSlot::" + error + (message == null ? "" : ":::" + message));
        if (adContainer != null && adContainer.errorsMsg == null) {
            adContainer.errorsMsg = error.name();
        }
    }
}
