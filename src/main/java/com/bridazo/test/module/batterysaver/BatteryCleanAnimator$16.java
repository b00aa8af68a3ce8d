/*
 * Back-button listener installed by onAppCacheCleanStarted. It cancels the memory clean and logs a
 * "Softback" disappear event. 500 ms later it gives the activity the minutes counted so far and
 * removes the overlay.
 */
package com.bridazo.test.module.batterysaver;

import android.view.View;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.device.clean.memory.MemoryCleanManager;

final class BatteryCleanAnimator$16 implements View.OnClickListener {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$16(final BatteryCleanAnimator owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        MemoryCleanManager.InstanceHolder.getInstance().cancel();
        // Posted on the owner's handler, so if resetAnimations runs first it drops this step.
        this.owner.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                BatteryCleanAnimator$16.this.owner.activity.onCleanFinished(BatteryCleanAnimator$16.this.owner.savedMinutes);
                BatteryCleanAnimator$16.this.owner.resetAnimations();
            }
        }, 500L);
        Analytics.logEventWithKeyValues("Battery_CleanPage_Disappear", "DisappearWay", "Softback");
    }
}
