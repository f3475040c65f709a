/*
 * Static helpers for card trade data. They left-pad an amount string to 12 characters and split a
 * hex-encoded TLV string into tag, length and whole-field triples, which TLVListToMap keys by tag.
 * They also turn bytes into upper-case hex and render fen amounts as yuan text. Apart from
 * TLVListToMap taking the output of decodingTLV, the methods do not depend on one another.
 */
package com.renvora.businessdeal;

import android.text.TextUtils;

import com.elrinex.mpos.tools.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BusinessDealUtil {


	/**
	 * Left-pads with '0' to 12 characters, e.g. "1500" gives "000000001500". A null or empty input
	 * gives twelve zeros, and a string of 12 or more characters is returned unchanged.
	 */
	public static  String getAmountFen(String amount){
		try{
		if(TextUtils.isEmpty(amount))
			amount="";
		int len=amount.length();

		String zeros="";
		for(int i=0;i<12-len;i++){
			zeros=zeros+"0";
		}
		return zeros+amount;
		}catch(Exception e){
			return "000000000000";
		}
	}

	/**
	 * @param list
	 *            0:Tag 1:Length 2:Tag+Length+Value
	 * @return
	 */
	public static Map TLVListToMap(List list) {
		// A later entry with the same tag overwrites an earlier one. Each stored value is the full
		// tag+length+value text at index 2.
		Map map = new HashMap();
		for (int i = 0; i < list.size(); i++) {
			String temp[] = (String[]) list.get(i);
			map.put(temp[0], temp[2]);
		}
		return map;
	}

	/**
	 * 0:Tag 1:Length 2:Tag+Length+Value
	 * 
	 * @param encoded
	 * @return List
	 */
	public static List decodingTLV(String encoded) {
		// The input is hex text at two characters per byte.
		if (encoded == null || encoded.length() % 2 != 0)
			throw new RuntimeException("Invalid tlv, null or odd length");

		List list = new ArrayList();
		int position = 0;

		while (position < encoded.length()) {
			try {
				String tag = encoded.substring(position, position += 2);

				// When all five low bits of the first tag byte are set, one more tag byte follows.
				// For example, 0x9F & 0x1F == 0x1F, so "9F26" is read as one tag.
				if ((Integer.parseInt(tag, 16) & 0x1F) == 0x1F) {
					tag += encoded.substring(position, position += 2);
				}
				int length = Integer.parseInt(
						encoded.substring(position, position += 2), 16);
				String lengthString = encoded.substring(position - 2, position);
				// A length byte above 128 gives the count of length bytes that follow. For
				// example, "8190" is 0x81 (one byte follows), then 0x90 = 144. lengthString then
				// holds only the following bytes.
				if (length > 128) {
					length = length - 128;
					lengthString = encoded.substring(position, position
							+ (2 * length));
					position += 2 * length;
					length = Integer.parseInt(lengthString, 16);
				}
				// The value takes 2 * length characters. A field running past the end is rethrown
				// below as a RuntimeException.
				String value = encoded.substring(position, position += 2 * length);
				list.add(new String[] { tag, lengthString, tag + lengthString + value });
			} catch (NumberFormatException e) {
				AppLogger.d(e.toString());
				throw new RuntimeException("Error parsing number", e);
			} catch (IndexOutOfBoundsException e) {
				AppLogger.d(e.toString());
				// This is likely that we've handled the data in a wrong way
				// at some place above this.
				throw new RuntimeException("Error processing field", e);
			}
		}
		return list;
	}
	/**
	 * 字节数组转成16进制字符串
	 * @param b
	 * @return
	 */
	public static String byte2HexStr(byte[] b)
	{
		String stmp="";
		StringBuilder sb = new StringBuilder("");
		for (int n=0;n<b.length;n++)
		{
			// Masking with 0xFF maps negative bytes into 0–255, e.g. -1 gives "ff". Single-digit
			// results get a leading "0".
			stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length()==1)? "0"+stmp : stmp);
		}
		return sb.toString().toUpperCase().trim();
	}

	
	
	public static String formatAmunt(String amunt){
		if(TextUtils.isEmpty(amunt)){
			return "0.00";
		}

		// Locale.US keeps '.' as the decimal mark, e.g. "12345" gives "123.45". A non-numeric
		// input throws NumberFormatException.
		return String.format(Locale.US, "%.02f",Double.valueOf(amunt)/100);

	}

}
