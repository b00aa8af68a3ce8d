package com.bridazo.test.module.datamonitor.util;

import android.support.v4.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Billing cycles. A cycle starts at midnight on the cycle day of a month, the day clamped to the
 * month's length (day 31 starts on 30 April and 28 or 29 February), as the usage monitor counts
 * its threshold period, and lasts until the next cycle starts.
 */
public final class CycleRange {

    private CycleRange() {
    }

    /**
     * Midnight on the cycle day of the month monthsLater months after the one calendar is in.
     */
    private static long startInMonth(Calendar calendar, int monthsLater, int cycleDay) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthsLater);
        c.set(Calendar.DAY_OF_MONTH, Math.min(cycleDay, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The start of the cycle that time falls in.
     */
    private static Calendar cycleStartOf(long time, int cycleDay) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        long start = startInMonth(c, 0, cycleDay);
        if (start > time) {
            start = startInMonth(c, -1, cycleDay);
        }
        c.setTimeInMillis(start);
        return c;
    }

    /**
     * The cycle cyclesBack cycles before the one time falls in (0: that cycle itself).
     *
     * @return its first and last millisecond
     */
    public static Pair<Long, Long> getCycleRange(long time, int cyclesBack, int cycleDay) {
        Calendar current = cycleStartOf(time, cycleDay);
        long from = startInMonth(current, -cyclesBack, cycleDay);
        long to = startInMonth(current, 1 - cyclesBack, cycleDay) - 1;
        return new Pair<>(from, to);
    }

    /**
     * The next cycle start walking back from time: the last one before it. Applied again to its
     * own result it gives the start of the cycle before, and so on.
     */
    public static long nextCycleStart(long time, int cycleDay) {
        return cycleStartOf(time - 1, cycleDay).getTimeInMillis();
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }
}
