package com.renvora.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the bill screens. getFormatTime and the plain month helpers give "yyyy-MM-dd", which
 * the bill queries send; getFormatTime3 and the "2" helpers give "yyyy.MM.dd" for the range
 * label.
 */
public class DateUtil {

    private static final String LABEL = "yyyy.MM.dd";

    public static String getFormatTime(long time) {
        return DataUtil.stampToDate(time);
    }

    public static String getFormatTime3(long time) {
        return new SimpleDateFormat(LABEL, Locale.US).format(new Date(time));
    }

    public static String getFirstDayOfMonth(Date date) {
        return getFormatTime(firstDay(date).getTimeInMillis());
    }

    public static String getFirstDayOfMonth2(Date date) {
        return getFormatTime3(firstDay(date).getTimeInMillis());
    }

    public static String getLastDayOfMonth(Date date) {
        return getFormatTime(lastDay(date).getTimeInMillis());
    }

    public static String getLastDayOfMonth2(Date date) {
        return getFormatTime3(lastDay(date).getTimeInMillis());
    }

    /**
     * Day of the month, 1 to 31.
     */
    public static int getDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Now, moved back by the given number of months (1 gives a date in last month).
     */
    public static Date getRecentDate(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        return c.getTime();
    }

    private static Calendar firstDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    private static Calendar lastDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c;
    }
}
