/*
 * Body of a profit response, holding paging counters, two amount strings and a list of
 * ProfitResult groups. The amount getters turn integer text into two-decimal strings and fall back
 * to "0.00".
 */
package com.renvora.profit.entity;

import android.text.TextUtils;

import com.elrinex.mpos.tools.AppLogger;

import java.util.List;
import java.util.Locale;

public class ProfitBody {
	private String CURPROFIT; // 当前月份已到账总金额
	private int TOTAL; // 符合条件的数据条数
	private int PAGE; // 当前页数
	private String SUM; // 节点总金额
	private List<ProfitResult> PROFIT; /* 一级利润list */

	public void setCURPROFIT(String cURPROFIT) {
		this.CURPROFIT = cURPROFIT;
	}

	/**
	 * Null or empty text gives "0.00"; otherwise the value is parsed as an int and divided by 100,
	 * so "250" becomes "2.50". This getter uses the default locale, unlike getSUM, so a locale
	 * with a comma separator prints "2,50".
	 */
	public String getCURPROFIT() {
		try {
			if (TextUtils.isEmpty(CURPROFIT))
				return "0.00";
			int number = Integer.valueOf(CURPROFIT);
			return String.format("%.02f", number / 100.0);
		} catch (Exception e) {
			AppLogger.d("数据转换错误" + e.toString());
			return "0.00";
		}
	}

	public int getTOTAL() {
		return TOTAL;
	}

	public void setTOTAL(int tOTAL) {
		TOTAL = tOTAL;
	}

	public int getPAGE() {
		return PAGE;
	}

	public void setPAGE(int pAGE) {
		PAGE = pAGE;
	}

	/**
	 * Follows the same path as getCURPROFIT but formats with Locale.US. Non-integer text is logged
	 * and yields "0.00".
	 */
	public String getSUM() {
		try {
			if (TextUtils.isEmpty(SUM))
				return "0.00";
			int number = Integer.valueOf(SUM);
			return String.format(Locale.US, "%.02f", number / 100.0);
		} catch (Exception e) {
			AppLogger.d("数据转换错误" + e.toString());
			return "0.00";
		}
	}

	public void setSUM(String sUM) {
		SUM = sUM;
	}

	public List<ProfitResult> getPROFIT() {
		return PROFIT;
	}

	public void setPROFIT(List<ProfitResult> pROFIT) {
		PROFIT = pROFIT;
	}
}
