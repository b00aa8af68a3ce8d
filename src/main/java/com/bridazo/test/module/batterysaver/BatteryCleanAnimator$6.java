/*
 * Posted by animateGroupPlus at 0 ms as the first group rises; blinks that group's first plus sign
 * once.
 */
package com.bridazo.test.module.batterysaver;

final class BatteryCleanAnimator$6 implements Runnable {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$6(final BatteryCleanAnimator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BatteryCleanAnimator.pulseAlpha(this.owner.firstGroupPlusOne);
    }
}
