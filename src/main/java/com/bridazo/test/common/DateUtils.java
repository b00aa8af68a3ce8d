package com.bridazo.test.common;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    // Whole days between the given time and the end of today
    public static int daysSince(long timeMillis) {
        Date date = new Date();
        Calendar today = Calendar.getInstance();
        Calendar endOfToday = Calendar.getInstance();
        today.setTime(date);
        // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; milliseconds keep the current value.
        endOfToday.set(today.get(1), today.get(2), today.get(5), 23, 59, 59);
        // Integer division truncates: earlier today gives 0, any time yesterday gives 1.
        return (int) ((endOfToday.getTime().getTime() - timeMillis) / 86400000);
    }
}
