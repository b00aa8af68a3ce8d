/*
 * Drives the cleaning phase once the fan-blade intro animation ends, and sets the fan's starting
 * look when that animation begins. It records memory in use, then hands the shared package list to
 * the accessibility cleaner. Each cleaner callback updates the state held by the shared
 * PowerBoostCleanAnimator and starts the next animation step. The icon fly-out steps are passed to
 * IconFlyOutListener. An error tears down the overlay after a short delay.
 */
package com.bridazo.test.module.memoryboost.powerboost.onetappowerboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.device.clean.accessibility.AccessibilityCleaner.CleanListener;
import com.tormerio.device.clean.accessibility.AccessibilityCleaner.CleanerHolder;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.bridazo.test.common.MemoryUtils;

/**
 * Holds only a reference to the shared animator, so every field it reads or changes is the same
 * state IconFlyOutListener and the animator's own methods use.
 */
final class FanBladesAnimatorListener extends AnimatorListenerAdapter {
    final PowerBoostCleanAnimator cleanAnimator;
    FanBladesAnimatorListener(PowerBoostCleanAnimator cleanAnimator) {
        this.cleanAnimator = cleanAnimator;
    }

    public final void onAnimationEnd(Animator animation) {
        // A hardware layer is kept while the fan spins. IconFlyOutListener switches it back to a
        // software layer when the last icon has gone.
        cleanAnimator.fanBlades.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Starts the line animation from the fan's x and y plus the layout's x and y, with half
        // the fan's width as the last argument.
        cleanAnimator.cleanLineView.startLineAnimation(cleanAnimator.fanBlades.getX() + cleanAnimator.animationLayout.getX(), cleanAnimator.fanBlades.getY() + cleanAnimator.animationLayout.getY(), cleanAnimator.fanBlades.getWidth() / 2);

        // The settings package is exempted from the app lock for the whole clean. Both onCancelled
        // and onError call stopIgnoreLockOnApp, so both ways out undo it.
        AppLockProvider.startIgnoreLockOnApp("com.android.settings");
        // Used memory before cleaning is total minus available; for example 4096 MB total and 1024
        // MB free records 3072 MB.
        PowerBoostProvider.setBeforeCleanMemoryUsedSize(MemoryUtils.getTotalMemory() - MemoryUtils.getAvailableMemory());
        CleanerHolder.getInstance().start(cleanAnimator.packageNames, new CleanListener() {
            @Override
            public final void onProgress(int progress, int total, String progressString) {
                // A call with progress equal to total does nothing here. Only earlier steps fly an
                // icon out, and the last package is handled by onCancelled.
                if (progress < total) {
                    // The wobble must be stopped before the fly-out, or both animators would drive
                    // the icon's rotation at once.
                    if (cleanAnimator.iconWobbleAnimator != null) {
                        cleanAnimator.iconWobbleAnimator.cancel();
                    }
                    cleanAnimator.cleanedCount++;
                    // Removes the head of the list, which is the package whose icon is shown. This
                    // keeps index 0 pointing at the next app to display.
                    cleanAnimator.packageNames.remove(0);
                    // The icon drops by iconTranslationY, spins once and fades, all over 300 ms.
                    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(cleanAnimator.appIcon, "translationY", 0, cleanAnimator.iconTranslationY);
                    ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(cleanAnimator.appIcon, "rotation", 0, 360);
                    ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(cleanAnimator.appIcon, "alpha", 1, 0);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(300);
                    animatorSet.playTogether(translateAnimator, rotateAnimator, fadeAnimator);
                    animatorSet.addListener(new IconFlyOutListener(cleanAnimator, false));
                    animatorSet.start();
                }
            }

            @Override
            public final void onFinished() {
                // Resets the counter to 0 of the total before any app is cleaned. It calls get(0)
                // on the list, so this step needs a non-empty package list.
                cleanAnimator.cleanedCountText.setText("0/" + cleanAnimator.totalCount);
                cleanAnimator.cleanedCount = 0;
                // iconTranslationY is the vertical gap from the icon's centre to the layout's
                // centre. With layout y 100, height 400 and icon y 600, height 100, it is 300 -
                // 650 = -350, so the fly-out moves the icon up 350 px.
                cleanAnimator.iconTranslationY = cleanAnimator.animationLayout.getY() + cleanAnimator.animationLayout.getHeight() / 2 - (cleanAnimator.appIcon.getY() + cleanAnimator.appIcon.getHeight() / 2);
                cleanAnimator.appIcon.setVisibility(View.VISIBLE);
                cleanAnimator.appIcon.setImageDrawable(InstalledAppCache.getInstance().getIcon(cleanAnimator.packageNames.get(0)));
                cleanAnimator.startIconWobble();
            }

            @Override
            public final void onCancelled() {
                // Stores the end time and the clean time, using two separate currentTimeMillis
                // calls, along with the memory size passed in at construction.
                PowerBoostProvider.setRealCleanSessionEndTime(System.currentTimeMillis());
                PowerBoostProvider.setRealCleanTime(System.currentTimeMillis());
                PowerBoostProvider.setCleanMemorySize(cleanAnimator.cleanMemorySize);
                AppLockProvider.stopIgnoreLockOnApp("com.android.settings");
                ((android.app.NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(665250);
                Intent intent = new Intent("notification_toggle.ACTION_BOOST_DONE");
                intent.setPackage(AppFramework.getContext().getPackageName());
                AppFramework.getContext().sendBroadcast(intent);
                if (cleanAnimator.iconWobbleAnimator != null) {
                    cleanAnimator.iconWobbleAnimator.cancel();
                }
                cleanAnimator.cleanedCount++;
                cleanAnimator.packageNames.remove(0);
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(cleanAnimator.appIcon, "translationY", 0, cleanAnimator.iconTranslationY);
                ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(cleanAnimator.appIcon, "rotation", 0, 360);
                ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(cleanAnimator.appIcon, "alpha", 1, 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(300);
                animatorSet.playTogether(translateAnimator, rotateAnimator, fadeAnimator);
                // Passing true makes IconFlyOutListener fade the screen and finish the activity
                // instead of bringing in another icon.
                animatorSet.addListener(new IconFlyOutListener(cleanAnimator, true));
                animatorSet.start();
            }

            @Override
            public final void onError(int errorCode, String message) {
                AppLockProvider.stopIgnoreLockOnApp("com.android.settings");
                // Waits 500 ms, then finishes the activity. It repeats the animator's own observer
                // teardown, which the state check keeps to a single run.
                cleanAnimator.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        cleanAnimator.activity.finishWithResult();
                        if (cleanAnimator.state != 2) {
                            NotificationCenter.removeObserver(cleanAnimator.listener);
                            if (cleanAnimator.fanAnimator != null && cleanAnimator.fanAnimator.isRunning()) {
                                cleanAnimator.fanAnimator.cancel();
                            }
                            cleanAnimator.cleanLineView.stopLineAnimation();
                            cleanAnimator.windowManager.removeView(cleanAnimator.rootView);
                            cleanAnimator.handler.removeCallbacksAndMessages(null);
                            cleanAnimator.state = 2;
                        }
                    }
                }, 500);
            }
        });
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // These are the fan's starting values for the intro animation: 90% scale and fully
        // transparent, made visible only after alpha is zero.
        cleanAnimator.fanBlades.setScaleX(0.9F);
        cleanAnimator.fanBlades.setScaleY(0.9F);
        cleanAnimator.fanBlades.setAlpha(0.0F);
        cleanAnimator.fanBlades.setVisibility(View.VISIBLE);
    }
}
