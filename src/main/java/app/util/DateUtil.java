package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers.
 */
public class DateUtil {

    /**
     * True when both dates fall on the same calendar day in the default time zone.
     */
    public static boolean isSameDay(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** The date as the server keeps it, e.g. "2021-03-09". */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** The date of a server day key such as "2021-03-09" (midnight, default time zone); null if unreadable. */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** Today's date, the given number of years back. */
    public static Date getYearsAgo(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        return calendar.getTime();
    }

    /** month is 0..11, as Calendar.MONTH. */
    public static Date buildDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /** True when a VIP expiry ("yyyy-MM-dd") lies over 50 years ahead: a lifetime membership. */
    public static boolean isPermanent(String viptime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(viptime).after(getYearsAgo(-50));
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    /** 0..11, as Calendar.MONTH. */
    public static int getMonth(Date date) {
        return field(date, Calendar.MONTH);
    }

    public static int getDayOfMonth(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    public static int getDaysInMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** month is 0..11, as Calendar.MONTH. */
    public static int getDaysInMonth(int year, int month) {
        return getDaysInMonth(buildDate(year, month, 1));
    }

    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
