/*
 * Posted by BatteryCleanAnimator$5 300 ms into the second group's rise; blinks that group's second
 * plus sign once.
 */
package com.bridazo.test.module.batterysaver;

final class BatteryCleanAnimator$11 implements Runnable {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$11(final BatteryCleanAnimator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BatteryCleanAnimator.pulseAlpha(this.owner.secondGroupPlusTwo);
    }
}
