/*
 * Holds the last known status codes for real name, credit card, device and deposit, each -1 until
 * set, and combines them into one overall code. getUserAuthStatus rebuilds the deposit code from
 * the account's business info on every call, replacing any value given to setDepositStatus. The
 * two boolean helpers are built on that combined code.
 */
package com.renvora.realname;

import com.elrinex.mpos.user.AccountManager;

public class UserAuthStatus {

    /**
     * These three codes are the values RealnameStateActivity switches on for each row and for the
     * overall status.
     */
    public static final int TYPE_UNAUTHORIZED = 0;     //未认证
    public static final int TYPE_AUTHENTICATING = 1;   //认证中
    public static final int TYPE_AUTHENTICATED = 2;    //已认证

 

    /**
     * -1 equals none of the three codes, so a status that was never set counts as not verified in
     * getUserAuthStatus.
     */
    private int realnameStatus = -1;    //实名认证状态  -1为未返回状态
    private int creditCardStatus = -1;  //信用卡认证状态  -1为未返回状态
    private int deviceStatus = -1;      //设备认证状态 -1为未返回状态
    private int depositStatus = -1;     //押金信息状态 -1为未返回状态

    public int getRealnameStatus() {
        return realnameStatus;
    }

    public void setRealnameStatus(int realnameStatus) {
        this.realnameStatus = realnameStatus;
    }

    public int getCreditCardStatus() {
        return creditCardStatus;
    }

    public void setCreditCardStatus(int creditCardStatus) {
        this.creditCardStatus = creditCardStatus;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setDepositStatus(int depositStatus) {
        this.depositStatus = depositStatus;
    }

    /**
     * Returns 2 only when all four codes are 2, and 1 only when real name is 1 and the other three
     * are 2. Example: real name 2, credit card 1, device 2, deposit paid gives 0, because neither
     * rule matches.
     */
    public int getUserAuthStatus() {
        //押金信息为true 押金认证完成；为false 认证不成功
        if(isDepositDone()) {
            depositStatus = TYPE_AUTHENTICATED;
        } else {
            depositStatus = TYPE_UNAUTHORIZED;
        }

        //①实名认证与设备认证与押金认证与信用卡认证都已通过   认证已通过
        //②实名认证审核中并且信用卡、设备认证和押金审核都已经通过  认证审核中
        //③其他    未(可否)认证
        if (TYPE_AUTHENTICATED == realnameStatus
                && TYPE_AUTHENTICATED == creditCardStatus
                && TYPE_AUTHENTICATED == deviceStatus
                && TYPE_AUTHENTICATED == depositStatus) {  //认证已通过
            return TYPE_AUTHENTICATED;
        } else if (TYPE_AUTHENTICATING == realnameStatus
                && TYPE_AUTHENTICATED == creditCardStatus
                && TYPE_AUTHENTICATED == deviceStatus
                && TYPE_AUTHENTICATED == depositStatus) {  //认证审核中
            return TYPE_AUTHENTICATING;

        } else {
            return TYPE_UNAUTHORIZED;   //未（可否）认证
        }
    }

    /**
     * 是否已经认证中或者已经认证通过
     */
    public boolean isUserAuthenticatedOrAuthenticating() {
        // True for an overall code of 1 or 2; each call to getUserAuthStatus rereads the deposit
        // flag.
        if( TYPE_AUTHENTICATED ==  getUserAuthStatus() || TYPE_AUTHENTICATING == getUserAuthStatus() ) {
            return true;
        }
        return false;
    }

    public boolean isUserAuthenticated() {
        if( TYPE_AUTHENTICATED ==  getUserAuthStatus()  ) {
            return true;
        }
        return false;
    }

    /**
     * 用户押金信息是否缴费完成
     * @return
     */
    private boolean isDepositDone() {
        // Read from the AccountManager singleton on each call, so the result follows the account's
        // current business info.
        return AccountManager.getInstance().getBussinessInfo().isDepositDone();
    }
}
