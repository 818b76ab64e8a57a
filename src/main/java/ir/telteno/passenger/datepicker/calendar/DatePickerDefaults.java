/*
 * Extends GregorianCalendar, fixed to GMT, so that it also carries a Persian year, month and day.
 * The overrides of set, setTimeInMillis and setTimeZone each call updateFields, which turns the
 * instant into a day count and unpacks PersianCalendarUtils.fromDayNumber into the three fields.
 * setPersianDate goes the other way through toDayNumber and setTimeInMillis. The stored month is
 * zero-based, and the getters and formatting methods read these cached fields.
 */
package ir.telteno.passenger.datepicker.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DatePickerDefaults extends GregorianCalendar {
    private int year;
    private int month;
    private int day;
    private String separator = "/";

    /**
     * Because setTimeZone is overridden to call updateFields, the Persian fields are filled from
     * the calendar's current instant as soon as the constructor runs.
     */
    public DatePickerDefaults() {
        this.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    protected void updateFields() {
        // -210866803200000L is the Julian day epoch in milliseconds
        long daysSinceEpoch = (long) Math.floor((this.getTimeInMillis() - -210866803200000L)) / 86400000L;
        // fromDayNumber packs year, month and day into one long; the shifts and masks below undo
        // that packing.
        long result = PersianCalendarUtils.fromDayNumber(daysSinceEpoch);
        long y = result >> 16;
        int m = (int) (result & 0xff00L) >> 8;
        int d = (int) (result & 0xffL);
        // Converting year <= 0 to negative years
        this.year = (int) (y <= 0L ? y - 1L : y);
        this.month = m;
        this.day = d;
    }

    /**
     * The time of day comes from a floored modulo, so it stays within 0 to 86399999 ms past
     * midnight even for instants before the epoch.
     */
    private long toMillis(long daysSinceEpoch) {
        // Keeps the current time of day
        return daysSinceEpoch * 86400000L + -210866803200000L + PersianCalendarUtils.modulo(this.getTimeInMillis() - -210866803200000L, 86400000.0);
    }

    /**
     * Takes a zero-based month. The assignments to the three fields are replaced when
     * setTimeInMillis runs updateFields, so afterwards getMonth returns the zero-based month
     * recomputed from the new instant.
     */
    public void setPersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month + 1;
        this.day = day;
        // Maps a year numbering without a year 0 onto one with it, the inverse of the step in
        // updateFields: year -1 becomes 0, while 1402 stays 1402.
        int pYear = year > 0 ? year : year + 1;

        long newTime = toMillis(PersianCalendarUtils.toDayNumber(pYear, this.month - 1, day));
        this.setTimeInMillis(newTime);
    }

    public int getYear() {
        return this.year;
    }

    public int getMonth() {
        return this.month;
    }

    public String getMonthName() {
        // Indexes monthNames with the zero-based month.
        return PersianCalendarConstants.monthNames[month];
    }

    public int getDay() {
        return this.day;
    }

    public String getDayName() {
        // Maps Calendar weekdays onto a table that starts at Saturday: Saturday is index 0, and
        // the default case, which only Friday reaches, is index 6.
        switch (this.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                return PersianCalendarConstants.weekDayNames[0];

            case Calendar.SUNDAY:
                return PersianCalendarConstants.weekDayNames[1];

            case Calendar.MONDAY:
                return PersianCalendarConstants.weekDayNames[2];

            case Calendar.TUESDAY:
                return PersianCalendarConstants.weekDayNames[3];

            case Calendar.WEDNESDAY:
                return PersianCalendarConstants.weekDayNames[4];

            case Calendar.THURSDAY:
                return PersianCalendarConstants.weekDayNames[5];

            default:
                return PersianCalendarConstants.weekDayNames[6];
        }
    }

    public String getFullDate() {
       StringBuilder b = new StringBuilder();
        b.append(this.getDayName());
        b.append("  ");
        b.append(this.day);
        b.append("  ");
        b.append(this.getMonthName());
        b.append("  ");
        b.append(this.year);
        return b.toString();
    }

    /**
     * Adds 1 to the stored zero-based month and pads each part below 10 with a leading zero, e.g.
     * year 1402, month 0, day 5 gives "1402/01/05".
     */
    public String formatDate() {
        return this.twoDigits(this.year) + separator +
                this.twoDigits(this.getMonth() + 1) + separator +
                this.twoDigits(this.day);
    }

    private String twoDigits(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    public String toString() {
        String gregorianDate = super.toString();
        // Get rid of the final "]" and append persian date next to the gregorian date
        gregorianDate = gregorianDate.substring(0, gregorianDate.length() - 1);
        return gregorianDate + ",PersianDate=" + this.formatDate() + "]";
    }

    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Calendar.set only marks the field; getTimeInMillis inside updateFields recomputes the
     * instant from it, so the Persian fields follow the change at once.
     */
    public void set(int field, int value) {
        super.set(field, value);
        this.updateFields();
    }

    public void setTimeInMillis(long millis) {
        super.setTimeInMillis(millis);
        this.updateFields();
    }

    public void setTimeZone(TimeZone value) {
        super.setTimeZone(value);
        this.updateFields();
    }

}
