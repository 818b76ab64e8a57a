/*
 * Converts between Persian dates and day numbers using a 2820-year cycle anchored at year 474,
 * with months counted from 0. DatePickerDefaults passes in days counted from the Julian day epoch,
 * and fromDayNumber returns the date packed into one long.
 */
package ir.telteno.passenger.datepicker.calendar;

public class PersianCalendarUtils {
    public static long toDayNumber(long persianYear, int persianMonth, int persianDay) {
        double epbase = persianYear - 474L;
        long epyear = 474L + PersianCalendarUtils.modulo(epbase, 2820.0);
        // Days before the month: the first six months have 31 days and the rest 30, so month 7
        // gives 7 * 30 + 6 = 216 = 6 * 31 + 30.
        long mdays = persianMonth < 7 ? persianMonth * 31 : persianMonth * 30 + 6;
        double temp = epyear * 682L - 110L;
        return persianDay + mdays + (long) Math.floor(temp / 2816.0)
                + (epyear - 1L) * 365L
                + (long) Math.floor(epbase / 2820.0) * 1029983L
                + 1948320L;
    }
    // Whether the given Persian year is a leap year in the Solar Hijri calendar.
    public static boolean isLeapYear(int persianYear) {
        long epbase = persianYear - 474L;
        long epyear = 474L + PersianCalendarUtils.modulo(epbase, 2820.0);
        double leapJ = (epyear + 38.0) * 682.0;
        // Example: 1404 gives (1442 * 682) mod 2816 = 660, below 682, so it is a leap year; 1403
        // gives 2794, so it is not.
        return PersianCalendarUtils.modulo(leapJ, 2816.0) < 682L;
    }
    // Returns the Persian date packed as (year << 16) | (month << 8) | day.
    public static long fromDayNumber(long daySinceEpoch) {
        double days = (daySinceEpoch - PersianCalendarUtils.toDayNumber(475L, 0, 1));
        long cycle = PersianCalendarUtils.modulo(days, 1029983.0);
        long y;
        // The cycle's final day is handled apart and assigned year 2820 of the cycle.
        if (cycle == 1029982L) {
            y = 2820L;
        }
        else {
            y = (long) Math.floor((cycle * 2816.0 + 1031337.0) / 1028522.0);
        }
        long year = (long) Math.floor(days / 1029983.0) * 2820L + 474L + y;
        long yday = daySinceEpoch + 1L - PersianCalendarUtils.toDayNumber(year, 0, 1);
        int month;
        // Days 1 to 186 of the year fall in the six 31-day months; later days drop those 6 extra
        // days and use 30-day months, e.g. yday 187 gives ceil(181 / 30) - 1 = 6 and yday 186
        // gives ceil(186 / 31) - 1 = 5.
        if (yday > 186L) {
            month = (int) (Math.ceil((yday - 6L) / 30.0) - 1.0);
        } else {
            month = (int) (Math.ceil(yday / 31.0) - 1.0);
        }
        int day = (int) (daySinceEpoch - (PersianCalendarUtils.toDayNumber(year, month, 1) - 1L));
        return (year << 16) | (month << 8) | day;
    }
    // Floored modulo: the result has the sign of the divisor.
    public static long modulo(double a, double b) {
        // Example: modulo(-1, 2820) gives -1 + 2820 = 2819; the cast to long drops any fraction.
        return (long) (a - b * Math.floor(a / b));
    }
}
