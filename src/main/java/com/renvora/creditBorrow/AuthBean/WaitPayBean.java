package com.renvora.creditBorrow.AuthBean;

/**
 * One loan order, parsed with Gson from the order list and order detail replies. The amounts are
 * shown as the server sends them. status: 0 under review, 1 approved, 2 lent, 3 repaid, 5
 * rejected, 6 payout failed, 7 waiting for the bank, 8 overdue.
 */
public class WaitPayBean {

    private String order_id;
    private int status;
    private String cardno;
    private String card_type;
    private String bankname;
    private String ammount;
    private String actual_ammount;
    private String fee;
    private String pay_ammount;
    private String paid_amount;
    private String due_amount;
    /**
     * "1" when the order is overdue, "0" when it is not.
     */
    private String is_penalty;
    private String penalty_ammount;
    private String penalty_day;
    private String re_day;
    private String add_time;
    private String start_time;
    private String plan_pay_time;

    public String getOrder_id() {
        return order_id;
    }

    public int getStatus() {
        return status;
    }

    public String getCardno() {
        return cardno;
    }

    public String getCard_type() {
        return card_type;
    }

    public String getBankname() {
        return bankname;
    }

    public String getAmmount() {
        return ammount;
    }

    public String getActual_ammount() {
        return actual_ammount;
    }

    public String getFee() {
        return fee;
    }

    public String getPay_ammount() {
        return pay_ammount;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public String getDue_amount() {
        return due_amount;
    }

    public String getIs_penalty() {
        return is_penalty;
    }

    public String getPenalty_ammount() {
        return penalty_ammount;
    }

    public String getPenalty_day() {
        return penalty_day;
    }

    public String getRe_day() {
        return re_day;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getPlan_pay_time() {
        return plan_pay_time;
    }
}
