package com.renvora.thirdLogin;

/**
 * Posted on EventBus when a third-party authorization succeeds. loginType: 0 WeChat, 1 QQ,
 * 2 Alipay, 3 Weibo. result 0 means success. code is what the platform returned for the server
 * login.
 */
public class ThirdLoginEvent {

    private int loginType;
    private int result;
    private String code;

    public ThirdLoginEvent(int loginType, int result, String code) {
        this.loginType = loginType;
        this.result = result;
        this.code = code;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getResult() {
        return result;
    }

    public String getCode() {
        return code;
    }
}
