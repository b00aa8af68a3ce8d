/*
 * Posted by onCleanError: hands the minutes saved so far to the activity, then removes the overlay
 * through resetAnimations, with no reveal.
 */
package com.bridazo.test.module.batterysaver;

final class BatteryCleanAnimator$19 implements Runnable {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$19(final BatteryCleanAnimator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.onCleanFinished(this.owner.savedMinutes);
        this.owner.resetAnimations();
    }
}
