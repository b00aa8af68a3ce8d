package com.bridazo.test.module.datamonitor.util;

/**
 * Converts a plan as the user enters it, a number and the unit picked beside it, to bytes.
 */
public final class PlanCost {

    private static final long MB = 1024L * 1024L;
    private static final long GB = 1024L * MB;

    private PlanCost() {
    }

    /**
     * @param amount the number entered, e.g. 1.5
     * @param unit   the unit spinner's item: "GB", or "MB" (also taken for anything else)
     * @return the plan in bytes, rounded down; 350 MB gives 367,001,600
     */
    public static long toBytes(double amount, String unit) {
        return (long) (amount * ("GB".equalsIgnoreCase(unit) ? GB : MB));
    }
}
