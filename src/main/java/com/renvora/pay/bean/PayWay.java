package com.renvora.pay.bean;

/**
 * One way to pay a device order. type is the PAY_MODE code: 1 quick card pay, 2 Alipay, 3 WeChat.
 */
public class PayWay {

    private int type;
    private String name;
    private int iv_id;

    public PayWay(int type, String name, int iv_id) {
        this.type = type;
        this.name = name;
        this.iv_id = iv_id;
    }

    /**
     * Alipay, the way PayWayAdapter starts with.
     */
    public static int getDefaultType() {
        return 2;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIv_id() {
        return iv_id;
    }
}
