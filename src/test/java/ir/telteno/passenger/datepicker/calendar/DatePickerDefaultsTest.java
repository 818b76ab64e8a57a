/*
 * Checks DatePickerDefaults conversions in both directions. setTimeInMillis takes an instant and
 * is read back as a Persian date, day name and month name. setPersianDate sets the Gregorian
 * fields of the underlying calendar.
 */
package ir.telteno.passenger.datepicker.calendar;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.junit.Test;

public class DatePickerDefaultsTest {

    /**
     * Noon GMT keeps the instant inside the intended day for zones up to twelve hours from GMT,
     * and clear() drops leftover fields from the current time.
     */
    private static long gregorian(int year, int month0, int day) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(year, month0, day, 12, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void gregorianDaysBecomePersianDates() {
        DatePickerDefaults date = new DatePickerDefaults();
        date.setTimeInMillis(gregorian(2024, Calendar.MARCH, 20));
        assertEquals("1403/01/01", date.formatDate());
        assertEquals(PersianCalendarConstants.weekDayNames[4], date.getDayName());

        // The day before the first of the year is the 29th of the twelfth month, which is that
        // month's length in a common year.
        date.setTimeInMillis(gregorian(2024, Calendar.MARCH, 19));
        assertEquals("1402/12/29", date.formatDate());
        assertEquals("اسفند", date.getMonthName());

        // This pair straddles the end of month six, which has 31 days, and the start of month
        // seven.
        date.setTimeInMillis(gregorian(2024, Calendar.SEPTEMBER, 21));
        assertEquals("1403/06/31", date.formatDate());
        date.setTimeInMillis(gregorian(2024, Calendar.SEPTEMBER, 22));
        assertEquals("1403/07/01", date.formatDate());
    }

    @Test
    public void persianDateSetsTheGregorianDay() {
        DatePickerDefaults date = new DatePickerDefaults();
        date.setPersianDate(1357, 10, 22);
        assertEquals(1979, date.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, date.get(Calendar.MONTH));
        assertEquals(11, date.get(Calendar.DAY_OF_MONTH));
        // getMonth returns the Persian month as passed in, here 10, while get(Calendar.MONTH)
        // gives the zero-based Gregorian month.
        assertEquals(10, date.getMonth());
        assertEquals(22, date.getDay());
    }
}
