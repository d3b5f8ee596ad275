// Stands in for PersianCalendar of the Persian date picker library (ir.hamsaa.persiandatepicker).
package ir.hamsaa.persiandatepicker.util;

import java.util.GregorianCalendar;

/**
 * A GregorianCalendar that also reads and sets its date in the Solar Hijri (Jalali) calendar.
 * Months are 1-based. The Persian fields are worked out from the Gregorian date on each call, so
 * they follow setTimeInMillis and every other setter. Leap years follow the 33-year arithmetic
 * cycle: year y is leap when (8y + 29) mod 33 < 8.
 */
public class PersianCalendar extends GregorianCalendar {
    /** Julian day number the arithmetic below gives to 1 Farvardin of year 1. */
    private static final long EPOCH = 1948320;

    public int getPersianYear() {
        return (int) persian()[0];
    }

    public int getPersianMonth() {
        return (int) persian()[1];
    }

    public int getPersianDay() {
        return (int) persian()[2];
    }

    /** Moves to the given Persian date and keeps the time of day. */
    public void setPersianDate(int year, int month, int day) {
        add(DAY_OF_MONTH, (int) (persianToJdn(year, month, day) - gregorianJdn()));
    }

    public static boolean isPersianLeapYear(int persianYear) {
        return (8L * persianYear + 29) % 33 < 8;
    }

    private static long daysBeforeYear(long year) {
        return 365 * (year - 1) + (8 * (year - 1) + 29) / 33;
    }

    private static long persianToJdn(int year, int month, int day) {
        int daysBeforeMonth = month <= 7 ? 31 * (month - 1) : 30 * (month - 1) + 6;
        return EPOCH + daysBeforeYear(year) + daysBeforeMonth + day - 1;
    }

    private long gregorianJdn() {
        long y = get(YEAR), m = get(MONTH) + 1, d = get(DAY_OF_MONTH);
        long a = (m - 14) / 12;
        return (1461 * (y + 4800 + a)) / 4 + (367 * (m - 2 - 12 * a)) / 12
                - (3 * ((y + 4900 + a) / 100)) / 4 + d - 32075;
    }

    private long[] persian() {
        long days = gregorianJdn() - EPOCH;
        long year = days * 33 / 12053 + 1;
        while (daysBeforeYear(year + 1) <= days) year++;
        while (daysBeforeYear(year) > days) year--;
        long dayOfYear = days - daysBeforeYear(year);
        long month = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 186) / 30 + 7;
        long day = dayOfYear - (month <= 7 ? 31 * (month - 1) : 30 * (month - 1) + 6) + 1;
        return new long[]{year, month, day};
    }
}
