/*
 * Holds one page of trade records as JLCardTradeData items along with the total count, page size
 * and page number. It only stores and returns what callers set, so nothing checks that the list
 * length matches PAGE_SIZE or that PAGE_NO is in range.
 */
package com.renvora.jlcard.adapter.group;

import com.renvora.jlcard.adapter.JLCardTradeData;

import java.util.List;

public class JLCardTradeNew {
    private int TOTAL_COUNT;
    private int PAGE_SIZE;
    private int PAGE_NO;
    private List<JLCardTradeData> tradeList;

    /**
     * Returns the stored list reference itself, which stays null until setTradeList is called.
     */
    public List<JLCardTradeData> getTradeList() {
        return tradeList;
    }

    public void setTradeList(List<JLCardTradeData> tradeList) {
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
