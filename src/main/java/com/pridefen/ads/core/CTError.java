package com.pridefen.ads.core;

/** Errors a slot records besides a failed load. */
public enum CTError {
    /** The AdMob SDK failed while loading. */
    ERR_NO_ADMOB_SDK,
    /** The slot has no template to render into. */
    ERR_SLOT_TP_NULL
}
