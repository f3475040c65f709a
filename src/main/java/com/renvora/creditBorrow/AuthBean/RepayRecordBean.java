/*
 * Describes one entry in a list of repayment orders: title, pay time, add time, order id, an int
 * status with its text, and an amount shown as money. Only the amount getter transforms its value;
 * the rest are stored and returned as given.
 */
package com.renvora.creditBorrow.AuthBean;

import com.elrinex.mpos.tools.AppLogger;

import java.io.Serializable;

public class RepayRecordBean implements Serializable {

    /**
     * title : 注册大学人科技检测度
     * paytime : 2017-03-23
     * ammount : 60000
     * order_id : 20170323034606201703230
     * status : 2
     * status_desc : 逾期  其他状态  待支付:1  支付成功:2 支付失败:3 待还款:4  续贷成功:8已还款:9审核中:11
     */

    private String title = "";
    private String paytime = "";
    private String ammount = "";
    private String order_id = "";
    /**
     * Status is an int that starts at 0. That value is not among the codes listed in the sample
     * comment above, so a record whose status was never set can be told apart.
     */
    private int status = 0;
    private String status_desc = "";
    private String add_time = "";

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
    public String getAdd_time() {
        return add_time;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public void setAmmount(String ammount) {
        this.ammount = ammount;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPaytime() {
        return paytime;
    }

    /**
     * Converts ammount from hundredths, so "60000" becomes "600.00". Bad or missing text is logged
     * and shown as "0.00".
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

}
