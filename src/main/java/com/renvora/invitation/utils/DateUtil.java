package com.renvora.invitation.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */
public class DateUtil {
	
	/**
	 * Reassigned with the caller's pattern on every call, so no call depends on the pattern a
	 * previous call used.
	 */
	private static SimpleDateFormat sdf;
	
	
	 /**
     * 将字符串转为时间
     * 
     * @param pattern
     * @param time
     * @return
     */
    public static Date stringToDate(String pattern, String time) {
    	
    	sdf = new SimpleDateFormat(pattern);
    	
        Date date = null;
        // A null time returns null without parsing. A string that does not fit the pattern also
        // returns null, after the stack trace is printed.
        if(time != null){
	        try {
	            date = sdf.parse(time);
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
        }
        return date;
    }
    
    
    /**
     * 将字符串转为时间
     * 格式为：yyyyMMddHHmmss
     * @param time
     * @return
     */
    public static Date stringToDate2(String time) {
        // Expects exactly fourteen digits with no separators, year first and seconds last.
        return stringToDate("yyyyMMddHHmmss", time);
    }
    
    
    /**
     * 将字符串转为时间
     * 格式为：yyyy-MM-dd
     * @param time
     * @return
     */
    public static Date stringToDate3(String time) {
        return stringToDate("yyyy-MM-dd", time);
    }
    
    /**
     * 将字符串转为时间
     * 格式为：yyyy-MM-dd HH:mm:ss
     * @param time
     * @return
     */
    public static Date stringToDate(String time) {
        return stringToDate("yyyy-MM-dd HH:mm:ss", time);
    }
    

    /**
     * 将时间转为字符串
     * 
     * @param pattern
     * @param date
     * @return
     */
    public static String dateToString(String pattern, Date date) {
    	  sdf = new SimpleDateFormat(pattern);
          String str = null;
          // A null date yields a null string rather than an empty one.
          if(date != null){
        	  str = sdf.format(date);
          }
        return str;
    }
    
    /**
     * 将时间转为字符串
     * 格式：yyyy-MM-dd HH:mm:ss
     * @param date
     * @return
     */
    public static String dateToString(Date date) {
        return dateToString("yyyy-MM-dd HH:mm:ss", date);
    }
    
    
    /**
     * Prints the current time in the default pattern. None of the other methods call it.
     */
    public static void main(String[] args) {
    	System.out.println(dateToString(new Date()));
	}

    /**
     * 将时间转为字符串
     * yyyy/MM/dd 
     * @param date
     * @return
     */
    public static String dateToString1(Date date){
        return dateToString("yyyy/MM/dd", date);
    }
    
    
    /**
     * 将时间转为字符串
     * yyyy年MM月dd日
     * @param date
     * @return
     */
    public static String dateToString2(Date date){
        return dateToString("yyyy年MM月dd日", date);
    }
	
}
