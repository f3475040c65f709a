package com.renvora.businessdeal;

/**
 * Result of a card-reader deal, sent by BusinessDealService and BusinessDealK100Service to the
 * reading screen as Message.obj.
 *
 * The codes are Integer objects and callers compare them with ==, so they must stay within the
 * Integer cache range (-128 to 127).
 */
public class BusinessDealBean {

    /**
     * Who receives the money, sent as MICROMER. 0 means a receiver that is not the user.
     */
    public static final Integer MICROMER_OWN = 1;
    public static final Integer MICROMER_XW = 2;
    /**
     * Flag of a balance inquiry.
     */
    public static final Integer REMAIN = 3;

    /**
     * Pay ways: balance inquiry, consumption, reading the card number only, then the reader's
     * sign-in and initialisation.
     */
    public static final Integer PAY_BALANCE = 1;
    public static final Integer PAY_CONSUME = 2;
    public static final Integer PAY_TAKE_CARD_NUM = 3;
    public static final Integer SGIN = 4;
    public static final Integer INIT = 5;

    public enum PayStatus {
        PAY_ING, PAY_SUCCESS, PAY_FAIL, PAY_CANCEL, OFFLINE
    }

    private PayStatus payStatus;
    private int payWay;
    private String description;
    private String carNum;
    private String tradeJsonStr;
    private String sign;

    public PayStatus getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(PayStatus payStatus) {
        this.payStatus = payStatus;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getTradeJsonStr() {
        return tradeJsonStr;
    }

    public void setTradeJsonStr(String tradeJsonStr) {
        this.tradeJsonStr = tradeJsonStr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
