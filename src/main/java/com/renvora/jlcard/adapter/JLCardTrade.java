/*
 * Carries one page of account transaction details together with the paging figures TOTAL_COUNT,
 * PAGE_NO and PAGE_SIZE, as a plain holder with getters and setters and no logic.
 */
package com.renvora.jlcard.adapter;

import com.renvora.jlcard.bean.JLCardTradeDetail;

import java.util.List;

public class JLCardTrade {
    /**
     * 电子账户流水
     **/

    private List<JLCardTradeDetail> tradeList;

    /**
     * 分页数
     */
    private int TOTAL_COUNT;
    private int PAGE_NO;
    private int PAGE_SIZE;

    /**
     * Returns the stored list itself, which is null until setTradeList is called.
     */
    public List<JLCardTradeDetail> getTradeList() {
        return tradeList;
    }

    public void setTradeList(List<JLCardTradeDetail> tradeList) {
        this.tradeList = tradeList;
    }

    public int getTOTAL_COUNT() {
        return TOTAL_COUNT;
    }

    public void setTOTAL_COUNT(int tOTAL_COUNT) {
        TOTAL_COUNT = tOTAL_COUNT;
    }

    public int getPAGE_NO() {
        return PAGE_NO;
    }

    public void setPAGE_NO(int pAGE_NO) {
        PAGE_NO = pAGE_NO;
    }

    public int getPAGE_SIZE() {
        return PAGE_SIZE;
    }

    public void setPAGE_SIZE(int pAGE_SIZE) {
        PAGE_SIZE = pAGE_SIZE;
    }

}
