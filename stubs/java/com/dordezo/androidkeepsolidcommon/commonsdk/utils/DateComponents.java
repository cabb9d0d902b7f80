// Stand-in for the sign-in SDK's duration splitter: a span in seconds as whole years (365 days),
// months (30 days), days, hours and minutes, and the remainder parts used in "1 year 3 months".
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

public class DateComponents {

    private static final long MINUTE = 60;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    private final long seconds;

    /** @param seconds a duration in seconds (the API's timestamps are in seconds) */
    public DateComponents(long seconds) {
        this.seconds = Math.max(0, seconds);
    }

    public int years() {
        return (int) (seconds / YEAR);
    }

    /** Whole months left after the whole years. */
    public int yearMonthPart() {
        return (int) (seconds % YEAR / MONTH);
    }

    public int months() {
        return (int) (seconds / MONTH);
    }

    /** Whole days left after the whole years and months. */
    public int monthsDayPart() {
        return (int) (seconds % YEAR % MONTH / DAY);
    }

    public int days() {
        return (int) (seconds / DAY);
    }

    /** Whole hours left after the whole days. */
    public int daysHourPart() {
        return (int) (seconds % DAY / HOUR);
    }

    public int hours() {
        return (int) (seconds / HOUR);
    }

    /** Whole minutes left after the whole hours. */
    public int hourMinutePart() {
        return (int) (seconds % HOUR / MINUTE);
    }

    public int minutes() {
        return (int) (seconds / MINUTE);
    }
}
