/*
 * Paged container of TradeData groups with total and PAGESIZE counters. Both counters stay 0 until
 * set, and the TRADES list stays null until set.
 */
package com.renvora.profit.entity;

import java.util.List;

public class Trade {
	private List<TradeData> TRADES;
	private int total, PAGESIZE;

	public List<TradeData> getTRADES() {
		return TRADES;
	}

	public void setTRADES(List<TradeData> tRADES) {
		TRADES = tRADES;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPAGESIZE() {
		return PAGESIZE;
	}

	public void setPAGESIZE(int pAGESIZE) {
		PAGESIZE = pAGESIZE;
	}

}
