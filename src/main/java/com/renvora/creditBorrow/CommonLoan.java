/*
 * Holds the request paths and service URL fragments used by the credit-borrow screens; the
 * activities here pass APPLY_ACCOUNT and CREDITCARD_LIST to VolleyHelper.addSSLTask. Most _163
 * constants are another constant's path with "_test" appended, but URL_JLCARD_163 equals
 * URL_JLCARD.
 */
package com.renvora.creditBorrow;

/**
 * 信用卡
 */
public class CommonLoan {
    public static final String  SECOND_CODE_PAY= "/QRCODE";// 二维码快捷支付
    public static final String  CREDIT_SAVE= "/CreditcardSave";// 注册信用卡
    public static final String  ORDER_REPAY= "/OrderDetail";//订单还款
    public static final String  ORDER_SAVE= "/OrderSave";//订单保存
    public static final String  CREDITCARD_LIST= "/CreditcardList";//信用卡列表
    public static final String  BORROW_NOW= "/AccountSave";//立即订单(借款，还款)
    public static final String  BORROW_DAY= "/TermList";//借款期限
    public static final String  FOUNDQUERY= "/HouseFundQuery";//公积金查询
    public static final String  FOUND= "/HouseFund";//公积金认证提交
    /**
     * WAITPAY_LIST and BORROWLIST_RECORD share "/OrderList", so both requests go to the same path
     * and can differ only in the parameters sent.
     */
    public static final String  WAITPAY_LIST= "/OrderList";//全部待还
    public static final String  REPAY_NOW= "/PayOrderSave";//立即还款
    public static final String  BORROWLIST_RECORD= "/OrderList";//借款记录
    public static final String  PAYLIST_RECORD= "/PayOrderList";//还款记录
    public static final String  BORROW_FEE= "/PrepareOrder";//借款手续费
    public static final String  PAY_RECORD_DETAIL= "/PayOrderDetail";//还款记录详情
    public static final String  POST_CONTACTS= "/AddressBook";//上传通讯录
    public static final String AUTH_STATUES = "/AccountQueryStatus";//认证状态查询
    public static final String  PHONE_AUTHQUERY= "/MobileQuery";//手机认证查询
    public static final String  PHONE_AUTH= "/Mobile";//手机认证上传
    public static final String  WORK_AUTHQUERY= "/WorkInfoQuery";//工作认证查询
    public static final String  WORK_AUTH= "/WorkInfo";//工作认证上传
    public static final String  PERSON_AUTHQUERY= "/CustomerInfoQuery";//个人信息认证查询
    public static final String  PERSON_AUTH= "/CustomerInfo";//个人信息认证上传
    public static final String  PERSON_CREDITQUERY= "/CreditReportQuery";//信用报告查询
    public static final String  PERSON_CREDIT= "/CreditReport";//信用报告
    public static final String  APPLY_ACCOUNT= "/account";//账户额度查询

    //服务端加密密钥路径
    public static final String AES_KEY_TEST = "access/down/app/cert";
    /**
     * The key path differs by environment. The _TEST and _163 paths share the "access/down/app/"
     * prefix, while the _PRO path does not.
     */
    public static final String AES_KEY_PRO = "down/transfer/key";
    public static final String AES_KEY_163 = "access/down/app/cert_test";

    //获取商城优惠券列表
    public static final String URL_DEAL_COUPON = "mpos/coupon/services";
    public static final String URL_DEAL_COUPON_163 = "mpos/coupon/services_test";
    //虚拟商品
    public static final String URL_VIRTUAL_GOOD_PAY = "mpos/pro/pay";
    public static final String URL_VIRTUAL_GOOD_PAY_163 = "mpos/pro/pay_test";


    // 支付会员
    public static final String URL_VIP_TEST = "access/mpos/member";
    /**
     * The _TEST and _163 forms put "access/" in front of the _PRO path, and the _163 form also
     * appends "_test".
     */
    public static final String URL_VIP_PRO = "mpos/member";
    public static final String URL_VIP_163 = "access/mpos/member_test";



    //绑定卡
    public static final String URL_JLCARD = "mpos/ebank/services";
    /**
     * Identical to URL_JLCARD, so choosing either constant yields the same path.
     */
    public static final String URL_JLCARD_163 = "mpos/ebank/services";
    // 资金托管提现
    public static final String URL_DEPOSIT_PRODUCT = "mpos/deposit";
    //个人中心资产
    public static final String URL_USER_CENTER_163 = "mpos/user/services_test";
    public static final String URL_USER_CENTER = "mpos/user/services";
    // 资金托管提现
    public static final String URL_DEPOSIT_TEST = "access/mpos/deposit";
    /**
     * Both test forms put "access/" in front of URL_DEPOSIT_PRODUCT's path, and this _163 one also
     * appends "_test".
     */
    public static final String URL_DEPOSIT_163 = "access/mpos/deposit_test";
    //信用卡借还款
    public static final String URL_LOAN = "mpos/loan/service";
    public static final String URL_LOAN_163 = "mpos/loan/service_test";
    /**
     * Account query path. Its _163 form follows the "_test" suffix pattern of most pairs here.
     */
    public static final String URL_QUERY = "mpos/account/query";
    public static final String URL_QUERY_163 = "mpos/account/query_test";
}
