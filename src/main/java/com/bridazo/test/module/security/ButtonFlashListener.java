/*
 * Animator callbacks for the scan button's entrance: the button is made visible when the animation
 * starts. At the end the shield accepts clicks again, and the button flashes if the stored flag
 * says it has not flashed yet.
 */
package com.bridazo.test.module.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ButtonFlashListener extends AnimatorListenerAdapter {

    final SecurityFragment fragment;

    ButtonFlashListener(SecurityFragment securityFragment) {
        this.fragment = securityFragment;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.fragment.shieldView.setClickable(true);
        // The flag is written right after the flash starts, so later entrances skip the flash
        // while the stored value stays true.
        if (!SecurityUtils.getPrefs().getBoolean("PREF_KEY_BUTTON_FLASH_SHOWN", false)) {
            this.fragment.scanButton.setRepeatCount(5);
            this.fragment.scanButton.startFlash();
            SecurityUtils.getPrefs().putBoolean("PREF_KEY_BUTTON_FLASH_SHOWN", true);
        }

    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.fragment.scanButton.setVisibility(View.VISIBLE);
    }

}
