package com.renvora.deviceOrder.bean;

/**
 * One order-type tab: its title and the type sent with the order query ("" for all).
 */
public class OrderType {

    private String title;
    private String type;

    public OrderType(String title, String type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
