/*
 * One statement group for JLCardStatementAdapter: the first seven characters of DATE become the
 * header text and each DATA entry becomes one row, so DATA must be set before the adapter calls
 * size() on it.
 */
package com.renvora.jlcard.adapter;

import com.renvora.jlcard.bean.JLCardTradeDetail;

import java.util.List;

public class JLCardTradeData {
    
    private String DATE;
    private List<JLCardTradeDetail> DATA;
    
    public String getDATE() {
	return DATE;
    }
    public void setDATE(String dATE) {
	DATE = dATE;
    }
    public List<JLCardTradeDetail> getDATA() {
	return DATA;
    }
    public void setDATA(List<JLCardTradeDetail> DATA) {
        this.DATA = DATA;
    }
}
