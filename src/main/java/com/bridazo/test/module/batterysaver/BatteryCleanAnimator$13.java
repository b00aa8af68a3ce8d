/*
 * Posted by BatteryCleanAnimator$5 600 ms into the second group's rise; blinks that group's third
 * plus sign once.
 */
package com.bridazo.test.module.batterysaver;

final class BatteryCleanAnimator$13 implements Runnable {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$13(final BatteryCleanAnimator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BatteryCleanAnimator.pulseAlpha(this.owner.secondGroupPlusThree);
    }
}
