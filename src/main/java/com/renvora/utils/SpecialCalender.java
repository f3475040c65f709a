/*
 * Calendar helpers that work out leap years and month lengths from 1-based month numbers, plus the
 * weekday on which a given month begins. The Calendar-taking overloads turn its 0-based MONTH into
 * the 1-based number and its YEAR into a leap flag, then delegate to getDaysOfMonth(boolean, int).
 */
package com.renvora.utils;

import com.elrinex.mpos.tools.AppLogger;

import java.util.Calendar;

public class SpecialCalender {
    //计算是否是闰年
    public static boolean isLeapYear(int year) {
        // Century years must be divisible by 400 and other years by 4: 2000 gives true, 1900 gives
        // false, 2024 gives true.
        int temp = year % 100;
        if(temp == 0 && year % 400 == 0) {
            return true;
        }
        if(temp != 0 && year % 4 == 0) {
            return true;
        }
        return false;
    }
    /**
     * Takes a 0-based month as Calendar uses; subtracting 1 from DAY_OF_WEEK gives 0 for Sunday
     * through 6 for Saturday.
     */
    public int getWeekdayOfMonth(int year, int month){
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        return cal.get(Calendar.DAY_OF_WEEK)-1;
    }
    public static int getDaysOfMonth(Calendar calendar) {
        return getDaysOfMonth(isLeapYear(calendar.get(Calendar.YEAR)), calendar.get(Calendar.MONTH)+1);
    }
    public static int getDaysOfNextMonth(Calendar calendar) {
        // Calendar.MONTH is 0-based, so +2 gives the next month's 1-based number; for example
        // March (2) gives 4, and December (11) wraps to January (1).
        int currentmonth =  (calendar.get(Calendar.MONTH)+1) % 12 + 1;
        AppLogger.e("tag", "currentmonth:"+currentmonth);
        return getDaysOfMonth(isLeapYear(calendar.get(Calendar.YEAR)), currentmonth);
    }
    public static int getDaysOfMonth(boolean isLeapyear, int month) {
        AppLogger.e("tag", "month:"+month);
        // Stays 0 for any month outside 1 to 12, since no case matches.
        int daysOfMonth = 0;  //某月的天数
        switch(month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysOfMonth = 30;
                break;
            case 2:
                if(isLeapyear) {
                    daysOfMonth = 29;
                }
                else {
                    daysOfMonth = 28;
                }

        }
        return daysOfMonth;
    }
}
