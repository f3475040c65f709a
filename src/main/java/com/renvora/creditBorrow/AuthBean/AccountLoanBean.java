/*
 * Carries a borrower's loan figures as raw strings, plus a status and a penalty flag. Each amount
 * getter turns the stored integer string into a two-decimal display string by dividing by 100.
 * Status and hasPenaltyOrder come back exactly as stored.
 */
package com.renvora.creditBorrow.AuthBean;

import com.elrinex.mpos.tools.AppLogger;

import java.io.Serializable;
import java.util.Locale;

public class AccountLoanBean implements Serializable {

    /**
     * status : 0
     * credit_ammount : 2000000
     * debting_ammount_all : 0
     * re_credit_ammount : 2000000
     * debting_ammount_7day : 0
     */

    private String status = "";
    private String credit_ammount = "";
    private String debting_ammount_all = "";
    private String re_credit_ammount = "";
    private String debting_ammount_7day = "";
    /**
     * hasPenaltyOrder is not in the sample fields above and, like status, is never parsed here.
     */
    private String hasPenaltyOrder = "";

    public void setHasPenaltyOrder(String hasPenaltyOrder) {
        this.hasPenaltyOrder = hasPenaltyOrder;
    }

    public String getHasPenaltyOrder() {
        return hasPenaltyOrder;
    }
    public void setRe_credit_ammount(String re_credit_ammount) {
        this.re_credit_ammount = re_credit_ammount;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public void setCredit_ammount(String credit_ammount) {
        this.credit_ammount = credit_ammount;
    }

    public void setDebting_ammount_all(String debting_ammount_all) {
        this.debting_ammount_all = debting_ammount_all;
    }

    public void setDebting_ammount_7day(String debting_ammount_7day) {
        this.debting_ammount_7day = debting_ammount_7day;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Parses credit_ammount with Integer.valueOf, divides by 100 as a double and formats to two
     * decimals, so "2000000" gives "20000.00". Empty or null text, non-integer text such as
     * "12.5", or a value beyond int range throws; the error is logged and "0.00" is returned.
     * Formatting uses the default locale, so the decimal separator follows that setting.
     */
    public String getCredit_ammount() {
        try{
            int dd = Integer.valueOf(credit_ammount);
            double d = (double)dd;
            double divide = d/100;
            return String.format("%.02f", divide);
        }catch(Exception e){
            AppLogger.d("数据转换错误"+e.toString());
            return "0.00";
        }
    }

    public String getDebting_ammount_all() {
        try{
            int dd = Integer.valueOf(debting_ammount_all);
            double d = (double)dd;
            double divide = d/100;
            return String.format("%.02f", divide);
        }catch(Exception e){
            AppLogger.d("数据转换错误"+e.toString());
            return "0.00";
        }
    }

    /**
     * Does the same conversion but formats with Locale.US, so the separator is always a dot. The
     * "0.00" fallback is a literal in every getter.
     */
    public String getRe_credit_ammount() {
        try{
            int dd = Integer.valueOf(re_credit_ammount);
            double d = (double)dd;
            double divide = d/100;
            return String.format(Locale.US, "%.02f", divide);
        }catch(Exception e){
            AppLogger.d("数据转换错误"+e.toString());
            return "0.00";
        }
    }

    public String getDebting_ammount_7day() {
        try{
            int dd = Integer.valueOf(debting_ammount_7day);
            double d = (double)dd;
            double divide = d/100;
            return String.format("%.02f", divide);
        }catch(Exception e){
            AppLogger.d("数据转换错误"+e.toString());
            return "0.00";
        }
    }
}
