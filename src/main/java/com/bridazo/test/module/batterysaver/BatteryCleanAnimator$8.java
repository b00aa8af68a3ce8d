/*
 * Posted by animateGroupPlus 600 ms into the first group's rise; blinks that group's third plus
 * sign once.
 */
package com.bridazo.test.module.batterysaver;

final class BatteryCleanAnimator$8 implements Runnable {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$8(final BatteryCleanAnimator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BatteryCleanAnimator.pulseAlpha(this.owner.firstGroupPlusThree);
    }
}
