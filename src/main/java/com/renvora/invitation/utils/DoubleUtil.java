/*
 * Formats a double as text with exactly two decimal places, using US locale so the decimal
 * separator is always a dot.
 */
package com.renvora.invitation.utils;

import java.util.Locale;

public class DoubleUtil {
	/**
	 * 将double以String格式表示
	 * 显示2位小数
	 * @param amount
	 * @return
	 */
	public static String doubleToStr(double amount){
		// 35 becomes "35.00".
		return String.format(Locale.US, "%.2f", amount);
	}
	
	public static void main(String[] args) {
		System.out.println(doubleToStr(35));
	}
}
