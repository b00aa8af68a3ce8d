/*
 * Slides the fragment's storage description horizontally by the animator's float value and raises
 * its alpha with the animated fraction, from 0 at the start to 1 at the end.
 */
package com.bridazo.test.module.memoryboost.normalboost;

import android.animation.ValueAnimator;

public final class StorageDescAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MemoryBoostFragment fragment;

    public StorageDescAnimatorUpdateListener(MemoryBoostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        fragment.storageDescView.setTranslationX((float) animation.getAnimatedValue());
        fragment.storageDescView.setAlpha(animation.getAnimatedFraction());
    }
}
