/*
 * Slides the fragment's label text horizontally by the animator's current value and fades it in
 * with the animated fraction; the animator must produce floats, because the value is cast to
 * float.
 */
package com.bridazo.test.module.memoryboost.normalboost;

import android.animation.ValueAnimator;

public final class LabelAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MemoryBoostFragment fragment;

    public LabelAnimatorUpdateListener(MemoryBoostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        fragment.labelText.setTranslationX((float) animation.getAnimatedValue());
        fragment.labelText.setAlpha(animation.getAnimatedFraction());
    }
}
