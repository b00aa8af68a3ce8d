package com.pridefen.ads.core;

/** The events a loader reports to its slot (AdSlot.report, AdSlot.Listener.onEvent). */
public final class MsgId {
    public static final int MSG_ID_AD_DATA_SUCCESSFUL = 1;
    public static final int MSG_ID_AD_DATA_FAIL = 2;
    public static final int MSG_ID_RENDER_SUCCESSFUL = 3;
    public static final int MSG_ID_AD_CLICK_CLOSED = 4;
    public static final int MSG_ID_INTERSTITIAL_AD_ON_OPEN = 5;

    private MsgId() {
    }
}
