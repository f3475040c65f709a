/*
 * Describes one borrowing term option: a day-count limit held as an int, which stays 0 until set,
 * and its term id as a string. The sample pairs termLimit 30 with termId "1".
 */
package com.renvora.creditBorrow.AuthBean;

import java.io.Serializable;

public class BorrowDayBean implements Serializable {

    /**
     * termLimit : 30
     * termId : 1
     */

    private int termLimit = 0;
    private String termId = "";

    public void setTermLimit(int termLimit) {
        this.termLimit = termLimit;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public int getTermLimit() {
        return termLimit;
    }

    public String getTermId() {
        return termId;
    }
}
