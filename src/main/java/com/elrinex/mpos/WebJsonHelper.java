/*
 * Builds the JSON request envelopes and request bodies that the app sends to its server. Three
 * envelope builders (webJson, webJsonObject, webJsonForTicket) wrap a body in a fixed header. The
 * header holds the command id, device UUID, app version, OS release and app id, plus a TokenID and
 * Sign supplied by the caller. Every other static method builds one body, mostly filling USERMP
 * from the AccountManager singleton and adding location from LocationUtil where a request needs
 * it. A caller builds a body here and then hands it to an envelope builder. No method lets a
 * JSONException escape: each catches it, logs it through AppLogger and returns whatever was filled
 * so far.
 */
package com.elrinex.mpos;

import android.os.Build;
import android.text.TextUtils;

import com.prisator.connect.utils.AESUtils;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;
import com.renvora.businessdeal.barcodepay.SecondCodeOrderBean;
import com.renvora.location.LocationUtil;
import com.renvora.utils.AppUtils;
import com.renvora.utils.SystemUtil;
import com.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state. Each call builds a new JSONObject, except that an envelope builder changes the
 * body passed to it.
 */
public class WebJsonHelper {
    /**
     * Shorthand for the three-argument webJson with an empty Sign, so the header carries Sign as
     * "".
     */
    public static JSONObject webJson(int comandId, JSONObject data) {
        return webJson(comandId, data, "");
    }

    /**
     * Shorthand with TokenID and Sign both empty. Unlike webJsonForTicket, it still stamps Ticket
     * and Nonce into the body.
     */
    public static JSONObject webJsonObject(int comandId, JSONObject data) {
        return webJsonObject(comandId, "", data, "");
    }

    /**
     * 组装请求头，Body 附加 Ticket、Nonce
     */
    public static JSONObject webJson(int comandId, JSONObject data, String sigToken) {
        JSONObject head = new JSONObject();
        try {
            head.put("CommandID", comandId);
            // SeqID, NodeType and NodeID are fixed in all three envelopes. Only CommandID,
            // TokenID, Body and Sign vary per call.
            head.put("SeqID", "1");
            head.put("NodeType", "0");
            head.put("NodeID", "android");
            head.put("DeviceUUID", AppUtils.getUUID());
            head.put("BuildVersion", AppUtils.getVersionCode());
            head.put("Version", AppUtils.getVersionName() + "." + AppUtils.getVersionCode());
            head.put("SysNum", Build.VERSION.RELEASE);
            head.put("app_id", AESUtils.getInstance().getAPP_ID());
            head.put("TokenID", "");

            // When data is null, no Body key is written at all, and the Ticket and Nonce stamping
            // is skipped with it.
            if (data != null) {
                //所有支付公共接口附加参数：Ticket、Nonce
                data.put("Ticket", AccountManager.getInstance().getTicket());
                // A new random value is drawn for every envelope, so two envelopes built from the
                // same body differ in Nonce.
                data.put("Nonce", Util.get32lengthRandon());
                head.put("Body", data);
            }
            // Sign is stored exactly as passed and is not computed here, so any signature has to
            // be produced by the caller before this call.
            head.put("Sign", sigToken);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return head;
    }

    /**
     * 组装带 TokenID 的请求头，Body 附加 Ticket、Nonce
     */
    public static JSONObject webJsonObject(int comandId, String tokenId, JSONObject body, String sigToken) {
        JSONObject head = new JSONObject();
        try {
            head.put("CommandID", comandId);
            head.put("SeqID", "1");
            head.put("NodeType", "0");
            head.put("NodeID", "android");
            head.put("DeviceUUID", AppUtils.getUUID());
            head.put("BuildVersion", AppUtils.getVersionCode());
            head.put("Version", AppUtils.getVersionName() + "." + AppUtils.getVersionCode());
            head.put("SysNum", Build.VERSION.RELEASE);
            head.put("app_id", AESUtils.getInstance().getAPP_ID());
            // Same header as webJson except that TokenID comes from the argument. Under org.json,
            // a null tokenId removes the TokenID key instead of storing null.
            head.put("TokenID", tokenId);
            if (body != null) {
                // As in webJson, the passed body gains Ticket and a new Nonce in place.
                body.put("Ticket", AccountManager.getInstance().getTicket());
                body.put("Nonce", Util.get32lengthRandon());
                head.put("Body", body);
            }
            head.put("Sign", sigToken);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return head;
    }


    /**
     * 组装请求头，Body 不附加 Ticket、Nonce
     */
    public static JSONObject webJsonForTicket(int comandId, JSONObject data, String sigToken) {
        JSONObject head = new JSONObject();
        try {
            head.put("CommandID", comandId);
            head.put("SeqID", "1");
            head.put("NodeType", "0");
            head.put("NodeID", "android");
            head.put("DeviceUUID", AppUtils.getUUID());
            // Here BuildVersion and the version suffix come from BaseApp.getVersionCode, whereas
            // the other two envelope builders read AppUtils.getVersionCode.
            head.put("BuildVersion", BaseApp.getVersionCode());
            head.put("Version", AppUtils.getVersionName() + "." + BaseApp.getVersionCode());
            head.put("SysNum", Build.VERSION.RELEASE);
            head.put("app_id", AESUtils.getInstance().getAPP_ID());
            head.put("TokenID", "");

            // The body is nested as it is and is not modified, so the server receives no Ticket or
            // Nonce with it.
            if (data != null) {
                head.put("Body", data);
            }
            head.put("Sign", sigToken);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return head;
    }

    /**
     * 刷卡登录
     * USERMP USERPWD PRODUCE ROOT_FLAG LONGITUDE LATITUDE ADDRESS
     */
    public static JSONObject loginJson(String uername, String password, String produce) {
        if (!TextUtils.isEmpty(uername) && !TextUtils.isEmpty(password)) {
            TextUtils.isEmpty(produce);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", uername);
            body.put("USERPWD", password);
            body.put("PRODUCE", produce);
            // ROOT_FLAG is the string "1" when SystemUtil reports a rooted device and "0"
            // otherwise.
            if (SystemUtil.isRooted()) {
                body.put("ROOT_FLAG", "1");
            } else {
                body.put("ROOT_FLAG", "0");
            }
            // Coordinates come from LocationUtil at call time, not from arguments. ADDRESS carries
            // only the city.
            body.put("LONGITUDE", LocationUtil.getLongtitude());
            body.put("LATITUDE", LocationUtil.getLatitude());
            body.put("ADDRESS", LocationUtil.getCity());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * 绑定极光推送Id
     * USERMP REGID
     */
    public static JSONObject JpushBindJson(String uername, String regId) {
        JSONObject body = new JSONObject();
        try {
            // USERMP here is the name passed in, not the AccountManager customer id that most
            // other bodies use.
            body.put("USERMP", uername);
            body.put("REGID", regId);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }


    /**
     * 省级地区代码/地级市代码/县级地区代码获取
     * USERMP
     * AREACODE
     * AREALEVEL
     */
    public static JSONObject PROVINCE_CITY(String AREACODE, String AREALEVEL) {
        JSONObject body = new JSONObject();
        try {
            body.put("AREACODE", AREACODE);
            body.put("AREALEVEL", AREALEVEL);
            // USERMP is read from the current AccountManager customer id rather than taken as an
            // argument.
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * 开户银行联行号查询
     * BANKCODE
     * AREACODE
     * STR_KEY
     */
    public static JSONObject QUERY_SUBBANK(String BANKCODE, String AREACODE, String STR_KEY) {
        // A null STR_KEY becomes "" so the key is always sent, since org.json drops a key put with
        // a null value. A null BANKCODE or AREACODE is dropped in the same way.
        if (STR_KEY == null) {
            STR_KEY = "";
        }
        JSONObject body = new JSONObject();
        try {
            body.put("BANKCODE", BANKCODE);
            body.put("AREACODE", AREACODE);
            body.put("STR_KEY", STR_KEY);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * USERMP
     */
    public static JSONObject UserJsonNoPWD() {
        // A body holding only USERMP. MPOS_CONSUME, MPOS_QUERY, LOGIN_OUT and getCashTime build
        // the same shape.
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * USERMP
     * TYPE
     * 查询个人信息
     */
    public static JSONObject QUERY_USERINFO(String TYPE) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("TYPE", TYPE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * USERMP USERPWD
     */
    public static JSONObject UserJsonAndPWD() {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            // Unlike UserJsonNoPWD, this body also includes the password stored in AccountManager,
            // as USERPWD.
            body.put("USERPWD", AccountManager.getInstance().getUserPwd());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * CSR_TYPE CSR_FILE DATA_IDENTITY USERMP
     */
    public static JSONObject SIGN_CSR(String CSR_FILE, String DATA_IDENTITY) {
        JSONObject body = new JSONObject();
        try {
            // CSR_TYPE is fixed to "03" in this overload. The four-argument SIGN_CSR takes it from
            // the caller and also sends ITRUS_CERT.
            body.put("CSR_TYPE", "03");
            body.put("CSR_FILE", CSR_FILE);
            body.put("DATA_IDENTITY", DATA_IDENTITY);
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * POSSN
     */
    public static JSONObject BIND_MPOS(String POSSN) {
        JSONObject body = new JSONObject();
        try {
            body.put("POSSN", POSSN);
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * Same body as the two-argument overload, plus TYPE.
     */
    public static JSONObject REQUEST_PK_TMK(String POS_SN, String PK_CSR, String TYPE) {
        JSONObject body = new JSONObject();
        try {
            body.put("POSSN", POS_SN);
            body.put("PK_CSR", PK_CSR);
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("TYPE", TYPE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * Leaves out the TYPE key entirely rather than sending it empty.
     */
    public static JSONObject REQUEST_PK_TMK(String POS_SN, String PK_CSR) {
        JSONObject body = new JSONObject();
        try {
            body.put("POSSN", POS_SN);
            body.put("PK_CSR", PK_CSR);
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * Builds exactly the same keys and values as UPT_PARAM_NOTIFY, so only the envelope's
     * CommandID tells the two requests apart.
     */
    public static JSONObject UPDATE_ICPARAM(String POSSN, String ICPARAMTYPE) {
        JSONObject body = new JSONObject();
        try {
            body.put("ICPARAMTYPE", ICPARAMTYPE);
            body.put("POSSN", POSSN);
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    public static JSONObject UPT_PARAM_NOTIFY(String POSSN, String ICPARAMTYPE) {
        JSONObject body = new JSONObject();
        try {
            body.put("ICPARAMTYPE", ICPARAMTYPE);
            body.put("POSSN", POSSN);
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * 签到
     * USERMP LONGITUDE
     * LATITUDE POSSN
     */
    public static JSONObject MPOS_SIGN(String POSSN, String LONGITUDE, String LATITUDE) {
        JSONObject body = new JSONObject();
        try {
            body.put("POSSN", POSSN);
            // Unlike loginJson, the coordinates come from the arguments and are passed through as
            // strings.
            body.put("LONGITUDE", LONGITUDE);
            body.put("LATITUDE", LATITUDE);
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }


    /**
     * 消费、消费撤销（签到参数检查）
     * USERMP
     */
    public static JSONObject MPOS_CONSUME() {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    public static JSONObject MPOS_QUERY() {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    public static JSONObject LOGIN_OUT() {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    public static JSONObject USER_CASH_OUT(String ORDERTYPE, String PATMD5, String AMOUNT, String REMARK) {
        JSONObject body = new JSONObject();
        try {
            // The server keys differ from the parameter names: PATMD5 goes under PAYPWD and AMOUNT
            // under TXAMT. Latitude and longitude are read from LocationUtil at call time.
            body.put("ORDERTYPE", ORDERTYPE);
            body.put("PAYPWD", PATMD5);
            body.put("TXAMT", AMOUNT);
            body.put("REMARK", REMARK);
            body.put("REMARK", REMARK);
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("LATITUDE", LocationUtil.getLatitude());
            body.put("LONGITUDE", LocationUtil.getLongtitude());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * Every field except USERMP is taken from the caller, and the keys are written in a different
     * order than in the two-argument overload.
     */
    public static JSONObject SIGN_CSR(String CSR_FILE, String CSR_TYPE, String DATA_IDENTITY, String ITRUS_CERT) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("CSR_TYPE", CSR_TYPE);
            body.put("DATA_IDENTITY", DATA_IDENTITY);
            body.put("ITRUS_CERT", ITRUS_CERT);
            body.put("CSR_FILE", CSR_FILE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    public static JSONObject UserJsonSign(String DATA_CERTNO){
        JSONObject body = new JSONObject();
        try {
            body.put("CERT_TYPE", "03");
            String text = "123456";
            body.put("DATA_TEXT", text);
            // DATA_LENGTH is derived from the text and stored as a string. With the fixed text
            // "123456" it is "6".
            body.put("DATA_LENGTH", "" + text.length());
            body.put("DATA_CERTNO", DATA_CERTNO);
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    //分润明细请求
    public static JSONObject getProfit(String USERMP, int page) {
        JSONObject body = new JSONObject();
        try {
            // USERMP comes from the argument rather than AccountManager. PAGE is stored as a JSON
            // number, not a string.
            body.put("USERMP", USERMP);
            body.put("PAGE", page);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    //交易明细
    public static JSONObject getTradeDetail(String USERMP, int page, String ID, String LASTDATE, int TYPE) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", USERMP);
            body.put("PAGE", page);
            // PAGE and TYPE go in as numbers. LASTDATE is stored as given, and a null LASTDATE
            // drops that key.
            body.put("TYPE", TYPE);
            body.put("LASTDATE", LASTDATE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    //对账单
    public static JSONObject getIncomeStatement(String USERMP, int page, String STARTTIME, String ENDTIME) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", USERMP);
            body.put("PAGE", page);
            // STARTTIME and ENDTIME are passed through unchanged, in whatever format the caller
            // supplies.
            body.put("STARTTIME", STARTTIME);
            body.put("ENDTIME", ENDTIME);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    //获取余额和提现金额
    public static JSONObject getUserBalanceQuery(String USERMP) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", USERMP);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    //获取二维码（浏览产品，选择商家）参数
    //USERMP
    //PAYMONEY
    //MICROMER
    public static JSONObject CREATE_ORDER(String MICROMER, String PAYMONEY, String LATITUDE, String LONGITUDE) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("PAYMONEY", PAYMONEY);
            body.put("MICROMER", MICROMER);

            // LATITUDE and LONGITUDE are always present. A null or empty argument is sent as "",
            // so a null put never drops either key.
            if (!TextUtils.isEmpty(LATITUDE))
                body.put("LATITUDE", LATITUDE);
            else
                body.put("LATITUDE", "");

            if (!TextUtils.isEmpty(LONGITUDE))
                body.put("LONGITUDE", LONGITUDE);
            else
                body.put("LONGITUDE", "");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    //获取二维码参数（资金池）
    //USERMP
    //PAYMONEY
    public static JSONObject CREATE_ORDER(String PAYMONEY) {
        JSONObject body = new JSONObject();
        try {
            // The pool variant sends only USERMP and PAYMONEY, with no MICROMER and no location.
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("PAYMONEY", PAYMONEY);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    //签约记录
    public static JSONObject SIGN_RECORD(int PAGE) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("PAGE", PAGE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    //获取提现费率

    public static JSONObject getTradeFee(String TXAMT, String ORDERTYPE) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("TXAMT", TXAMT);
            body.put("ORDERTYPE", ORDERTYPE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    //获取验证码的状态
    public static JSONObject getStatues(String TXAMT, String ORDERTYPE) {
        // Builds the same keys and values as getTradeFee.
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("TXAMT", TXAMT);
            body.put("ORDERTYPE", ORDERTYPE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    public static JSONObject getCashTime() {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    //获取信用卡成功
    public static JSONObject getCardList() {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            // The builders from here on also print the stack trace to standard error before
            // logging.
            e.printStackTrace();
            AppLogger.e(e.toString());
        }
        return body;
    }

    //获取提现的验证码
    public static JSONObject getCardCode(String CARDNO) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("CARDNO", CARDNO);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.e(e.toString());
        }
        return body;
    }

    public static JSONObject postCardDetial(String CARDNO, String CARDHOLDER, String BANKNAME, String REMIND) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("CARDNO", CARDNO);
            body.put("CARDHOLDER", CARDHOLDER);
            body.put("BANKNAME", BANKNAME);
            body.put("REMIND", REMIND);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.e(e.toString());
        }
        return body;
    }

    /**
     * MICROTYPE, RATEID and AMOUNT are passed through as strings, and USERMP comes from
     * AccountManager.
     */
    public static JSONObject getFee(String MICROTYPE, String RATEID, String AMOUNT) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("MICROTYPE", MICROTYPE);
            body.put("RATEID", RATEID);
            body.put("AMOUNT", AMOUNT);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.e(e.toString());

        }
        return body;
    }

    public static JSONObject getPay(String CARDNO, String AMOUNT, String PAYPWD) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("CARDNO", CARDNO);
            // AMOUNT and PAYPWD are sent exactly as given, with no formatting or hashing in this
            // method.
            body.put("AMOUNT", AMOUNT);
            body.put("PAYPWD", PAYPWD);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.e(e.toString());
        }
        return body;
    }

    public static JSONObject setDate(String CARDNO, String REMIND) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("CARDNO", CARDNO);
            body.put("REMIND", REMIND);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.e(e.toString());
        }
        return body;
    }

    public static JSONObject getFlag(String CARDNO, String ORDERID) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("ORDERID", ORDERID);
            body.put("CARDNO", CARDNO);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.e(e.toString());
        }
        return body;
    }

    public static JSONObject getTradeDetail(String CUSTOMER_ID, String ID, String TYPE) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            // The ID argument is written under both ORDERID and ID.
            body.put("ORDERID", ID);
            body.put("TYPE", TYPE);
            body.put("ID", ID);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.e(e.toString());
        }
        return body;
    }

    // 根据商品Id获取商品详情
    public static JSONObject getGOoodsDetail(String GOODSID) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("GOODSID", GOODSID);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    //查询违章
    public static JSONObject LLLEGAL_LIST(String violatCarId) {
        JSONObject body = new JSONObject();
        try {
            // USERMP here is AccountManager's user name, not the customer id used by most other
            // bodies.
            body.put("USERMP", AccountManager.getInstance().getUserName());
            body.put("violatCarId", violatCarId);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }


    //保险的产品信息
    public static JSONObject getInsuranceInfo(String AMOUNT) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            // This key is lowercase "amount", unlike the uppercase keys elsewhere in this body.
            body.put("amount", AMOUNT);
            // PROVINCEINFO and CITYINFO are added only when LocationUtil holds a non-empty value.
            // The server may therefore see neither key, one or both.
            if (!TextUtils.isEmpty(LocationUtil.getProvince())){
                body.put("PROVINCEINFO", LocationUtil.getProvince());
            }
            if (!TextUtils.isEmpty(LocationUtil.getCity())){
                body.put("CITYINFO", LocationUtil.getCity());
            }
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }


    /**
     * 扫码支付获取二维码接口参数
     */
    public static JSONObject SCANPAY_QUERY_CODE(String authCode, String amount, String latitude, String longitude, String saveAddr, String addr) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            body.put("AMOUNT", amount);
            body.put("AUTH_CODE", authCode);
            body.put("LONGITUDE", longitude);
            body.put("LATITUDE", latitude);
            // SUBJECT is always sent empty. POS_SN is read from AccountManager's bInfo, so a null
            // bInfo would raise a NullPointerException, which the JSONException handler does not
            // catch.
            body.put("SUBJECT", "");
            body.put("POS_SN", AccountManager.getInstance().bInfo.getPOSSN());
            body.put("ADDR", saveAddr);
            body.put("ADDRESS_DETAIL", addr);
            // TIMESTAMP is the location fix time, turned into a string by concatenation.
            body.put("TIMESTAMP", "" + LocationUtil.getLocationTime());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    public static JSONObject SCANPAY_SCAN_PAY(SecondCodeOrderBean codeBean, String cardId) {
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
            // Fields of codeBean map to camelCase keys here, and codeBean must be non-null for
            // these getters to run.
            body.put("txnNo", codeBean.getTxnNo());
            body.put("bindBankCardId", cardId);
            body.put("amount", codeBean.getTxnAmt());
            body.put("orderId", codeBean.getOrderId());

        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }



    public static JSONObject getJLCardTradeDetail(String customerId,int pageNo, int queryType){
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", customerId);
            body.put("EBANK_TYPE", "baixin");
            // A queryType of 3 sends TRANS_TYPE as "", and any other value is sent as its decimal
            // string, for example 1 gives "1".
            if(queryType==3){
                body.put("TRANS_TYPE", "");
            }else{
                body.put("TRANS_TYPE", queryType+"");
            }

            // The trade date range is always empty. PAGE_NO is a number, while PAGE_SIZE is the
            // fixed string "15".
            body.put("BEGIN_TRADE_DATE", "");
            body.put("END_TRADE_DATE","");
            body.put("PAGE_NO",pageNo);
            body.put("PAGE_SIZE", "15");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

    //获取已绑定的所有银行卡
    public static JSONObject BANK_CARD_ALL() {
        JSONObject body = new JSONObject();
        try {
            // USERMP is read from bInfo's CUSTOMER_ID rather than from getCustomerId, and
            // onlySuccess is always "N".
            body.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            body.put("onlySuccess", "N");

        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        return body;
    }

}
