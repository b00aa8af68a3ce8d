/*
 * Posted by animateGroupPlus 300 ms into the first group's rise; blinks that group's second plus
 * sign once.
 */
package com.bridazo.test.module.batterysaver;

final class BatteryCleanAnimator$7 implements Runnable {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$7(final BatteryCleanAnimator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BatteryCleanAnimator.pulseAlpha(this.owner.firstGroupPlusTwo);
    }
}
