/*
 * Holds the detail of one repayment order: the same fields as a RepayRecordBean entry plus
 * pay_account. Strings start as "" and status as 0. Only getAmmount converts its value; the rest
 * pass through unchanged.
 */
package com.renvora.creditBorrow.AuthBean;

import com.elrinex.mpos.tools.AppLogger;

import java.io.Serializable;

public class RepayRecordDetailBean implements Serializable {

    /**
     * status_desc : 还款成功
     * paytime : 2017-03-23
     * pay_account : 1
     * title : 给
     * ammount : 6000000
     * order_id : 20170323034606201703230
     * status : 2
     */

    private String status_desc = "";
    private String paytime = "";
    /**
     * pay_account is kept as raw text; the sample shows "1".
     */
    private String pay_account = "";
    private String title = "";
    private String ammount = "";
    private String add_time = "";
    private String order_id = "";
    private int status = 0;

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
    public String getAdd_time() {
        return add_time;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public void setPay_account(String pay_account) {
        this.pay_account = pay_account;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAmmount(String ammount) {
        this.ammount = ammount;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public String getPaytime() {
        return paytime;
    }

    public String getPay_account() {
        return pay_account;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Parses ammount as an int, divides by 100 and formats to two decimals in the default locale,
     * so the sample "6000000" gives "60000.00". An empty, null or non-integer value, or one above
     * Integer.MAX_VALUE (2147483647), throws inside the try and yields "0.00" after a log line.
     */
    public String getAmmount() {
        try{
            int dd = Integer.valueOf(ammount);
            double d = (double)dd;
            double divide = d/100;
            return String.format("%.02f", divide);
        }catch(Exception e){
            AppLogger.d("数据转换错误"+e.toString());
            return "0.00";
        }
    }

    public String getOrder_id() {
        return order_id;
    }

    public int getStatus() {
        return status;
    }
}
