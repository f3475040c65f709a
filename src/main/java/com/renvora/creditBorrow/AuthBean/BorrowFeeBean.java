/*
 * Holds a borrowed amount, its fee and an app account value, all as strings. The amount and fee
 * getters return money text, while the account is returned as stored.
 */
package com.renvora.creditBorrow.AuthBean;

import com.elrinex.mpos.tools.AppLogger;

import java.io.Serializable;

/**
 * 借款费用设置
 */
public class BorrowFeeBean implements Serializable {
    private String amount = "";
    private String fee_ammount = "";
    private String app_account = "";

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setFee_ammount(String fee_ammount) {
        this.fee_ammount = fee_ammount;
    }

    public void setApp_account(String app_account) {
        this.app_account = app_account;
    }

    /**
     * Like the fee getter, parses the stored integer, divides by 100 and formats to two decimals
     * in the default locale, so "150" becomes "1.50". An empty or null value, or one that is not
     * an int, is logged and reported as "0.00".
     */
    public String getAmount() {
        try{
            int dd = Integer.valueOf(amount);
            double d = (double)dd;
            double divide = d/100;
            return String.format("%.02f", divide);
        }catch(Exception e){
            AppLogger.d("数据转换错误"+e.toString());
            return "0.00";
        }
    }

    public String getFee_ammount() {
        try{
            int dd = Integer.valueOf(fee_ammount);
            double d = (double)dd;
            double divide = d/100;
            return String.format("%.02f", divide);
        }catch(Exception e){
            AppLogger.d("数据转换错误"+e.toString());
            return "0.00";
        }
    }

    public String getApp_account() {
        return app_account;
    }
}
