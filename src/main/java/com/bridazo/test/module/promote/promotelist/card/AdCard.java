/*
 * Card subclass that holds a native ad, an int view type and a loaded flag, and passes 0 to its
 * superclass.
 */
package com.bridazo.test.module.promote.promotelist.card;

import com.bravoria.adadapter.AcbNativeAd;

public final class AdCard extends PromoteCard {
    public AcbNativeAd ad;
    public int viewType;
    public boolean isAdLoaded;

    public AdCard() {
        super(0);
    }
}
