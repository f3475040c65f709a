/*
 * Groups ProfitData entries under one date string. Being Serializable lets it pass through
 * ProfitCache, provided the list implementation it holds is also serializable.
 */
package com.renvora.profit.entity;

import java.io.Serializable;
import java.util.List;

public class ProfitResult implements Serializable {
	private String DATE; // 日期，格式：（yyyy-MM-dd）
	private List<ProfitData> DATA; // 结算分润

	public String getDATE() {
		return DATE;
	}

	public void setDATE(String dATE) {
		DATE = dATE;
	}

	public List<ProfitData> getDATA() {
		return DATA;
	}

	public void setDATA(List<ProfitData> dATA) {
		DATA = dATA;
	}

}
