/*
 * Gives native ads reference equality: two ads are equal only when they are the same object.
 */
package com.bravoria.adadapter;

public abstract class IdentityNativeAd extends BaseNativeAd {
    public IdentityNativeAd(AdConfig config) {
        super(config);
    }

    @Override
    public boolean equals(Object object) {
        return object != null && (object instanceof IdentityNativeAd) && this == object;
    }
}
