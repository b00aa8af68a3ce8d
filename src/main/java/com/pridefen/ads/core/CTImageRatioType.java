package com.pridefen.ads.core;

/** The shape of the main image a native ad asks for. */
public enum CTImageRatioType {
    RATIO_19_TO_10,
    RATIO_1_TO_1
}
