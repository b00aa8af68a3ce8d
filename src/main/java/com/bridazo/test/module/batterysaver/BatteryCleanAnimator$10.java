/*
 * Posted by BatteryCleanAnimator$5 at 0 ms as the second group rises; blinks that group's first
 * plus sign once.
 */
package com.bridazo.test.module.batterysaver;

final class BatteryCleanAnimator$10 implements Runnable {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$10(final BatteryCleanAnimator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BatteryCleanAnimator.pulseAlpha(this.owner.secondGroupPlusOne);
    }
}
