package com.renvora.guide;

/**
 * The "svrinfo" section of the server config: state "0" normal, "1" under maintenance, with the
 * title and content of the maintenance notice.
 */
public class GsonSvrInfoBean {

    private String state;
    private String title;
    private String content;

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
