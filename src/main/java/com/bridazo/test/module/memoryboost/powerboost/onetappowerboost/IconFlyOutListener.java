/*
 * Runs when one icon's 300 ms fly-out ends. It resets the icon and refreshes the cleaned/total
 * counter. After the last app it fades the whole screen out and finishes the activity. Otherwise
 * it slides in the next package's icon and starts the wobble again.
 */
package com.bridazo.test.module.memoryboost.powerboost.onetappowerboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bridazo.test.packagemanager.InstalledAppCache;

final class IconFlyOutListener extends AnimatorListenerAdapter {
    final PowerBoostCleanAnimator cleanAnimator;
    /**
     * True only for the listener created in onCancelled, which means no icon follows this one.
     */
    final boolean finished;

    IconFlyOutListener(PowerBoostCleanAnimator cleanAnimator, boolean finished) {
        this.cleanAnimator = cleanAnimator;
        this.finished = finished;
    }

    public final void onAnimationEnd(Animator animation) {
        // Hides the icon and undoes the drop so the next entrance starts from its layout position.
        // Rotation ends at 360, which looks the same as 0.
        cleanAnimator.appIcon.setVisibility(View.INVISIBLE);
        cleanAnimator.appIcon.setTranslationY(0);
        cleanAnimator.cleanedCountText.setText(cleanAnimator.cleanedCount + "/" + cleanAnimator.totalCount);
        if (finished) {
            //all apps cleaned: stop the line view and fade everything out
            cleanAnimator.fanBlades.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            cleanAnimator.cleanLineView.stopLineAnimation();
            // Over 170 ms a linear value from 1 to 0 is copied to four views, so they fade
            // together. finishWithResult runs only when the fade has ended.
            ValueAnimator fadeAnimator = ValueAnimator.ofFloat(1, 0);
            fadeAnimator.setInterpolator(new LinearInterpolator());
            fadeAnimator.setDuration(170);
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    cleanAnimator.animationLayout.setAlpha(alpha);
                    cleanAnimator.appIcon.setAlpha(alpha);
                    cleanAnimator.cleanedCountText.setAlpha(alpha);
                    cleanAnimator.descriptionText.setAlpha(alpha);
                }
            });
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    cleanAnimator.activity.finishWithResult();
                }
            });
            fadeAnimator.start();
        } else {
            //one icon clean done
            final ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(cleanAnimator.appIcon, "translationX", 100, 0);
            final ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(cleanAnimator.appIcon, "alpha", 0, 1);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);
            animatorSet.playTogether(translateAnimator, fadeAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    cleanAnimator.appIcon.setVisibility(View.VISIBLE);
                    // The icon only changes when a package is left. With an empty list the
                    // previous drawable is shown again.
                    if (cleanAnimator.packageNames != null && cleanAnimator.packageNames.size() > 0) {
                        cleanAnimator.appIcon.setImageDrawable(InstalledAppCache.getInstance().getIcon(cleanAnimator.packageNames.get(0)));
                    }
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    // The wobble restarts only after the entrance has finished, so its rotation
                    // never overlaps the slide-in.
                    cleanAnimator.startIconWobble();
                }
            });
            animatorSet.start();
        }
    }


}
