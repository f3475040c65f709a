/*
 * Holds one page of JLCardTradeDetail records with the total count, page size and page number, and
 * does no checks between them. The list accessors are named getTRADES/setTRADES, so by JavaBeans
 * convention the list's property name is TRADES, not the field name tradeList.
 */
package com.renvora.jlcard.bean;

import java.util.List;

public class JLCardTrade {
    private int TOTAL_COUNT;
    private List<JLCardTradeDetail> tradeList;
    private int PAGE_SIZE;
    private int PAGE_NO;

    public List<JLCardTradeDetail> getTRADES() {
        return tradeList;
    }

    public void setTRADES(List<JLCardTradeDetail> tradeList) {
        this.tradeList = tradeList;
    }

    public int getTOTAL_COUNT() {
        return this.TOTAL_COUNT;
    }

    public void setTOTAL_COUNT(int TOTAL_COUNT) {
        this.TOTAL_COUNT = TOTAL_COUNT;
    }

    public int getPAGE_NO() {
        return this.PAGE_NO;
    }

    public void setPAGE_NO(int PAGE_NO) {
        this.PAGE_NO = PAGE_NO;
    }

    public int getPAGE_SIZE() {
        return this.PAGE_SIZE;
    }

    public void setPAGE_SIZE(int PAGE_SIZE) {
        this.PAGE_SIZE = PAGE_SIZE;
    }
}
