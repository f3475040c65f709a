/*
 * Pairs one date string with its TradeDetail list; both stay null until their setters are called.
 */
package com.renvora.profit.entity;

import java.util.List;

public class TradeData {
	private String DATE;
	private List<TradeDetail> DATA;

	public String getDATE() {
		return DATE;
	}

	public void setDATE(String dATE) {
		DATE = dATE;
	}

	public List<TradeDetail> getDATA() {
		return DATA;
	}

	public void setDATA(List<TradeDetail> dATA) {
		DATA = dATA;
	}

}
