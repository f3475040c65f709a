/*
 * Serializable holder for the values a result page shows after a trade: order and card number,
 * fee, insurance, swiped amount, amount on the card, whether the card is a frequent one, and a
 * sign. Each field except sign has a plain getter and setter. Nothing here checks or converts the
 * values.
 */
package com.renvora.businessdeal;

import java.io.Serializable;

/**
 * 处理结果显示在页面的结果
 */

public class ResultBean implements Serializable{
    /**
     * Values are kept as the strings they arrive as, so any formatting of amounts and fee is left
     * to whoever fills and reads them.
     */
    private String order_no ;
    private String card_no;
    private String fee;
    private String insurance;
    private String swipe_mount;
    private String add_mount ;//卡内金额
    private String is_offen_use_card;//是否是常用卡
    private String sign;

    public String getIs_offen_use_card() {
        return is_offen_use_card;
    }

    public void setIs_offen_use_card(String is_offen_use_card) {
        this.is_offen_use_card = is_offen_use_card;
    }

    public String getAdd_mount() {
        return add_mount;
    }

    public void setAdd_mount(String add_mount) {
        this.add_mount = add_mount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getSwipe_mount() {
        return swipe_mount;
    }

    public void setSwipe_mount(String swipe_mount) {
        this.swipe_mount = swipe_mount;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getInsurance() {
        return insurance;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

}
