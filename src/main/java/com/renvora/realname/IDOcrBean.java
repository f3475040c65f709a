/*
 * Holds the fields read from an ID card as unparsed strings, with getters and setters. No field is
 * checked, so a side that was not scanned leaves its fields null. Because complete is a string and
 * not a boolean, callers compare it with "true" as text.
 */
package com.renvora.realname;

/**
 * What the ID-card scan read from both sides of the card. complete is "true" or "false", telling
 * whether the card image was whole.
 */
public class IDOcrBean {

    private String name;
    private String sex;
    private String national;
    private String birthday;
    private String address;
    private String id;
    private String authority;
    private String validity;
    /**
     * Holds the text "true" or "false", or null when it was never set.
     */
    private String complete;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNational() {
        return national;
    }

    public void setNational(String national) {
        this.national = national;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }
}
