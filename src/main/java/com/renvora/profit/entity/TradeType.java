package com.renvora.profit.entity;

/**
 * One trade-type filter: its title and the type code sent with the query.
 */
public class TradeType {

    private String title;
    private String type;

    public TradeType(String title, String type) {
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
