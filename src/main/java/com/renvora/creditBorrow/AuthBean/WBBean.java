/*
 * Holds one page of WaitPayBean orders together with the total row count and the page number.
 */
package com.renvora.creditBorrow.AuthBean;

import java.util.List;

public class WBBean {
    /**
     * The list stays null until set, and the setter stores the list reference without copying it.
     */
    private List<WaitPayBean> loanorders;
    /**
     * The row count and page number both default to 0 until set.
     */
    private int totalrows;
    private int page;

    public void setLoanorders(List<WaitPayBean> loanorders) {
        this.loanorders = loanorders;
    }

    public void setTotalrows(int totalrows) {
        this.totalrows = totalrows;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<WaitPayBean> getLoanorders() {
        return loanorders;
    }

    public int getTotalrows() {
        return totalrows;
    }

    public int getPage() {
        return page;
    }
}
