package ir.telteno.passenger.datepicker.calendar;

/**
 * Names of the Persian months (zero-based, Farvardin first) and of the week days (Saturday first).
 */
public class PersianCalendarConstants {
    public static final String[] monthNames = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    public static final String[] weekDayNames = {"شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه",
            "پنج‌شنبه", "جمعه"};
}
