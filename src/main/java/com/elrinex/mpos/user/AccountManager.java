/*
 * Process-wide singleton that holds the logged-in user's account state, cached server JSON and app
 * flags, all persisted in the "user" SharedPreferences file. Getters reread the file through
 * getString or settings.getBoolean, and setters write through one shared editor with a synchronous
 * commit, so the instance fields only echo the last value read or written. It also holds the
 * BusinessInfo and ADInfo singletons, creates the JiaLianReader and Smit objects, and copies a
 * login response into BusinessInfo. The user name is stored AES-encrypted as hex under the SDK
 * key, and the ticket is stored together with the time it was saved.
 */
package com.elrinex.mpos.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.prisator.connect.utils.AESUtils;
import com.elrinex.mpos.tools.ByteUtils;
import com.elrinex.mpos.tools.Util;
import com.landicorp.mpos.jialian.JiaLianReader;
import com.vellavia.util.XGDByteUtils;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.thirdLogin.bean.BaseLoginResponse;
import com.renvora.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import smit.app.lib.Smit;

public final class AccountManager implements AccountChangeListeners {
    private static final String SDK_AES_KEY = "SDK_AIES_KEY";
    private static final String APP_AES_KEY = "APP_AIES_KEY";
    private static final String PREFS_NAME = "user";
    private static final String LOGINFIRST = "loginFirst";
    private static final String NEWTASK = "newTask";
    private static final String FUNCIONSCLOSE = "isFuncionClose";
    private static final String TIP_MATCH_CONTACT_FLAG = "tipmatchcontactflag";
    private static final String IS_FIRST_UPDATE_IN_VERSION = "" + AppUtils.getVersionCode();
    private static final String AID = "AID";
    private static final String RID = "RID";
    private static final String TICKET = "TICKET";
    private static final String CERTSERIALNUMBER = "CERTSERIALNUMBER";
    private static final String RATESJSON = "ratesJson";
    private static final String SCOLESJSON = "scolesJson";
    private static final String BUYOFFICALJSON = "buyofficalJson";
    private static AccountManager accountManager = null;
    /**
     * Kept only in memory and never written to preferences, so it goes back to 1 whenever a new
     * instance is constructed.
     */
    private int functionUsePay = 1;
    private Smit smit = null;
    private JiaLianReader reader = null;
    private boolean isFirst = true;
    private boolean isNewTask = true;
    private boolean isFunctionsClose = false;
    private boolean tipmatchcontactflag = true;
    private boolean isFirstUpdateInVersion = true;
    /**
     * These string fields are not the source of truth: the getters return what is stored in
     * preferences, not these fields.
     */
    private String buyOfficalJson = "";
    private String ratesJson = "";
    private String scolesJson = "";
    private String userName = "";
    private String userPwd = "";
    private String USER_STATUS = "-1";
    private String CertSerialNumber = "";
    private String aid = "";
    private String rid = "";
    private String COUNT = "";
    private String goodsid = "";
    private String splashJson = "";
    private String splashSvrJson = "";
    private String funcionsJson = "";
    private String rootUrl = "";
    private String aesAppKey = "";
    private String aesSdkKey = "";
    private String ticket = "";
    private boolean isPostContact = false;

    /**
     * Set to the BusinessInfo singleton in the constructor and reassigned by setLoginInfo.
     */
    public BusinessInfo bInfo = null;
    public ADInfo adInfo = null;

    /**
     * Reads the stored value, not the goodsid field, so the result reflects only what setGoodsid
     * committed.
     */
    public String getGoodsid() {
        return getString("goodsid");
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
        putCommint("goodsid", goodsid);
    }

    public String getRootUrl() {
        return getString("rootUrl");
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
        putCommint("rootUrl", rootUrl);
    }

    public String getSplashJson() {
        return getString("splashJson");
    }

    public void setSplashJson(String splashJson) {
        this.splashJson = splashJson;
        putCommint("splashJson", splashJson);
    }

    /**
     * Falls back to the built-in json constant when nothing is stored, so callers always get
     * parseable server info. getSplashSvrJson2 returns "" in that case instead.
     */
    public String getSplashSvrJson() {
        if (!TextUtils.isEmpty(getString("splashSvrJson"))) {
            return getString("splashSvrJson");
        } else {
            return json;
        }
    }

    public String getSplashSvrJson2() {
        if (!TextUtils.isEmpty(getString("splashSvrJson"))) {
            return getString("splashSvrJson");
        } else {
            return "";
        }
    }

    /**
     * The value is stored under "splashSvrJson", which is the key both splash-server getters read.
     */
    public void setSplashSvrJson(String splashJson) {
        this.splashJson = splashJson;
        putCommint("splashSvrJson", splashJson);
    }

    public String getFunctinJson() {
        return getString("funcionsJson");
    }

    public void setFunctionJson(String splashJson) {
        this.funcionsJson = splashJson;
        putCommint("funcionsJson", splashJson);
    }

    public String getAid() {
        aid = getString(AID);
        return aid;
    }

    public void setAid(String aid) {
        putCommint(AID, aid);
        this.aid = aid;
    }

    public String getRid() {
        rid = getString(RID);
        return rid;
    }

    public void setRid(String rid) {
        putCommint(RID, rid);
        this.rid = rid;
    }

    public void setAesAppKey(String key) {
        putCommint(APP_AES_KEY, key);
        aesAppKey = key;
    }

    public String getAesAppKey() {
        aesAppKey = getString(APP_AES_KEY);
        return aesAppKey;
    }

    public void setAesSdkKey(String key) {
        putCommint(SDK_AES_KEY, key);
        aesSdkKey = key;
    }

    public String getAesSdkKey() {
        aesSdkKey = getString(SDK_AES_KEY);
        return aesSdkKey;
    }

    /**
     * Stores the ticket with the save time appended, e.g. "abc" saved at 1000 ms becomes
     * "abc&&&1000". An empty or null ticket stores "" with no time.
     */
    public void setTicket(String ticket) {
        putCommint(TICKET, !TextUtils.isEmpty(ticket) ? ticket + "&&&" + System.currentTimeMillis() : "");
        this.ticket = ticket;
    }

    /**
     * Returns only the part before the first "&&&". If nothing is stored, or the ticket was
     * cleared, the result is "".
     */
    public String getTicket() {
        String cache = getString(TICKET);
        ticket = "";
        if (!TextUtils.isEmpty(cache)) {
            String[] cacheArr = cache.split("&&&");
            if (cacheArr.length > 0)
                ticket = cacheArr[0];
        }

        return ticket;
    }

    /**
     * For a stored "abc&&&1000" this returns "1000". When nothing is stored, split yields one
     * empty element, so the result is "".
     */
    public String getTicketTime() {
        String[] cacheArr = getString(TICKET).split("&&&");
        return cacheArr.length > 1 ? cacheArr[1] : "";
    }

    /**
     * Falls back to the BusinessInfo singleton when bInfo is null, so callers get an object
     * whenever getInstance returns one.
     */
    public BusinessInfo getBussinessInfo() {
        if (bInfo == null) {
            return BusinessInfo.getInstance();
        } else {
            return bInfo;
        }
    }

    /**
     * The stored flag wins; the in-memory field only supplies the default when the key has never
     * been written.
     */
    public boolean isFirst() {
        if (settings != null) {
            return settings.getBoolean(LOGINFIRST, isFirst);
        } else {
            return isFirst;
        }
    }

    /**
     * The field is updated even when no editor exists, so isFirst still sees the new value through
     * the settings-null branch.
     */
    public void setFirst(boolean isFirst) {
        if (editor != null) {
            editor.putBoolean(LOGINFIRST, isFirst);
            editor.commit();
        }
        this.isFirst = isFirst;
    }

    /**
     * @return true 显示 false 不显示
     */
    public boolean isFirstShowNewTask() {
        if (settings != null) {
            return settings.getBoolean(NEWTASK, isNewTask);
        } else {
            return isNewTask;
        }
    }

    public void setFirstShowNewTask(boolean isnewTask) {
        if (editor != null) {
            editor.putBoolean(NEWTASK, isnewTask);
            editor.commit();
        }
        this.isNewTask = isnewTask;
    }

    public boolean isFunctionsClose() {
        if (settings != null) {
            return settings.getBoolean(FUNCIONSCLOSE, isFunctionsClose);
        } else {
            return isFunctionsClose;
        }
    }

    public void setFuncionsclose(boolean isFuncionClose) {
        if (editor != null) {
            editor.putBoolean(FUNCIONSCLOSE, isFuncionClose);
            editor.commit();
        }
        this.isFunctionsClose = isFuncionClose;
    }

    /**
     * Uses the literal key "ispostcontact", which isPostContact must read with the same spelling.
     */
    public void setPostContact(boolean isPostContact) {
        this.isPostContact = isPostContact;
        if (editor != null) {
            editor.putBoolean("ispostcontact", isPostContact);
            editor.commit();
        }
    }

    public boolean isPostContact() {
        if (settings != null) {
            return settings.getBoolean("ispostcontact", isPostContact);
        } else {
            return isPostContact;
        }
    }

    public String getCertSerialNumber() {
        CertSerialNumber = getString(CERTSERIALNUMBER);
        return CertSerialNumber;
    }

    public void setCertSerialNumber(String certSerialNumber) {
        putCommint(CERTSERIALNUMBER, certSerialNumber);
        CertSerialNumber = certSerialNumber;
    }

    public String getRatesJson() {
        ratesJson = getString(RATESJSON);
        return ratesJson;
    }

    public void setRatesJson(String ratesJson) {
        putCommint(RATESJSON, ratesJson);
        this.ratesJson = ratesJson;
    }

    public String getScolseJson() {
        scolesJson = getString(SCOLESJSON);
        return scolesJson;
    }

    public void setScolesjson(String scolesjson) {
        putCommint(SCOLESJSON, scolesjson);
        this.scolesJson = scolesjson;
    }

    /**
     * Instance field initializers run before the constructor body, so BaseApp.mContext must
     * already be set when getInstance is first called. The single editor is shared by every
     * setter.
     */
    SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    /**
     * Writes one string and commits synchronously, returning commit's result. Callers ignore that
     * result, so a failed write goes unnoticed.
     */
    private boolean putCommint(String key, String scoles) {
        if (editor != null) {
            editor.putString(key, scoles);
            return editor.commit();
        }
        return false;
    }

    /**
     * Returns "" for a missing key, so no getter can tell "never stored" apart from "stored
     * empty".
     */
    private String getString(String key) {
        if (settings != null) {
            return settings.getString(key, "");
        }
        return "";
    }

    /**
     * Created lazily; synchronizing the method keeps concurrent first calls from building two
     * instances.
     */
    public synchronized static AccountManager getInstance() {
        if (accountManager == null)
            accountManager = new AccountManager();
        return accountManager;
    }

    /**
     * Grabs the BusinessInfo and ADInfo singletons and creates the JiaLianReader eagerly with
     * logging turned on, so constructing the manager already touches the reader.
     */
    private AccountManager() {
        bInfo = BusinessInfo.getInstance();
        adInfo = ADInfo.getInstance();
        functionUsePay = 1;
        Log.e("test", "JiaLianReader init");
        reader = JiaLianReader.getInstance(BaseApp.mContext);
        reader.setLogCtrl(true);
    }


    /**
     * Builds the two-field JSON configuration string handed to the Smit constructor.
     */
    private String getInit() {
        JSONObject json = new JSONObject();
        try {
            json.put("communication_mode", 0);
            json.put("customer_id", 9);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Creates and starts Smit only on the first call; later calls return the same started object.
     */
    public Smit getSmit() {
        if (smit == null) {
            smit = new Smit(BaseApp.mContext, getInit());
            smit.start();
        }
        return smit;
    }

    /**
     * Recreates the reader with logging on only if the field is null. Normally the constructor has
     * already set it.
     */
    public JiaLianReader getJiaLianReader() {
        if (reader == null) {
            reader = JiaLianReader.getInstance(BaseApp.mContext);
            reader.setLogCtrl(true);
        }
        return reader;
    }


    public void setFunctionUsePay(int functionUsePay) {
        this.functionUsePay = functionUsePay;
    }

    public int getFunctionUsePay() {
        return functionUsePay;
    }

    /**
     * The stored value is the hex form of the name AES-encrypted with the SDK key bytes. If the
     * stored text passes Util.isPhone, the method returns "". Any exception from hex parsing or
     * decryption also yields "". trim strips trailing characters at or below space, zero bytes
     * included.
     */
    public String getUserName() {
        String temp;
        try {
            temp = getString("userName");
            if (Util.isPhone(temp)) {
                temp = "";
            } else {
                byte[] arr = AESUtils.decrypt(AccountManager.getInstance().getAesSdkKey().getBytes(), ByteUtils.hexString2ByteArray(temp));
                temp = new String(arr).trim();
            }
        } catch (Exception e) {
            temp = "";
        }
        userName = temp;
        return userName;
    }

    /**
     * An empty name stores "" without encrypting. Otherwise the name is encrypted under the
     * current SDK key, so setAesSdkKey must come first. A name stored this way reads back
     * correctly only while the same key is stored. If encryption throws, "" is stored.
     */
    public void setUserName(String userName) {
        this.userName = userName;
        String temp;
        if (TextUtils.isEmpty(userName)) {
            putCommint("userName", "");
            return;
        }
        try {
            temp = XGDByteUtils.byteArray2HexString(AESUtils.encrypt(AccountManager.getInstance().getAesSdkKey().getBytes(), userName.getBytes()));
        } catch (Exception e) {
            temp = "";
        }
        putCommint("userName", temp);
    }

    public String getCustomerId() {
        return getBussinessInfo().getCUSTOMER_ID();
    }

    /**
     * When no password is stored, AccountPWDChange runs before "" is returned.
     */
    public String getUserPwd() {
        userPwd = getString("userPwd");
        if ("".equals(userPwd)) {
            AccountPWDChange();
        }

        return userPwd;
    }

    public String getUSER_STATUS() {
        USER_STATUS = getString("USER_STATUS");
        return USER_STATUS;
    }

    public void setUSER_STATUS(String USER_STATUS) {
        this.USER_STATUS = USER_STATUS;
        putCommint("USER_STATUS", USER_STATUS);
    }

    public void setUserPwd(String userPwd) {
        putCommint("userPwd", userPwd);
        this.userPwd = userPwd;
    }

    private void showDialog(Activity act) {
    }

    /**
     * Looks up the top activity from BaseActivity and passes it to showDialog.
     */
    @Override
    public void AccountPWDChange() {
        final Activity act = BaseActivity.GetTopActivity();
        showDialog(act);
    }

    @Override
    public void AccountNameChange() {
    }

    /**
     * Always returns a non-null string, "" when nothing is stored.
     */
    public String getBuyOfficalJson() {
        buyOfficalJson = getString(BUYOFFICALJSON);
        if (TextUtils.isEmpty(buyOfficalJson)) {
            buyOfficalJson = "";
        }
        return buyOfficalJson;
    }

    public void setBuyOfficalJson(String buyOfficalJson) {
        putCommint(BUYOFFICALJSON, buyOfficalJson);
        this.buyOfficalJson = buyOfficalJson;
    }

    /**
     * Defaults to true until setTipMatchContactFlag stores a value.
     */
    public boolean isFirstInFriends() {
        if (settings != null) {
            return settings.getBoolean(TIP_MATCH_CONTACT_FLAG, tipmatchcontactflag);
        } else {
            return tipmatchcontactflag;
        }
    }

    public void setTipMatchContactFlag(boolean tipmatchcontactflag) {
        if (editor != null) {
            editor.putBoolean(TIP_MATCH_CONTACT_FLAG, tipmatchcontactflag);
            editor.commit();
        }
        this.tipmatchcontactflag = tipmatchcontactflag;
    }

    /**
     * @param key 根据不同版本设置参数值key
     * @return boolean
     */
    public boolean isFirstUpdateInVersion(String key) {
        if (settings != null) {
            return settings.getBoolean(key, isFirstUpdateInVersion);
        } else {
            return isFirstUpdateInVersion;
        }
    }

    public void setFirstUpdateInVersion(String key, boolean isUpdateInVersion) {
        if (editor != null) {
            editor.putBoolean(key, isUpdateInVersion);
            editor.commit();
        }
        this.isFirstUpdateInVersion = isUpdateInVersion;
    }

    /**
     * Stored as plain text under "Cookie", with no expiry handling.
     */
    public String getCookie() {
        return getString("Cookie");
    }

    public void setCookie(String cookie) {
        putCommint("Cookie", cookie);
    }

    /**
     * Marks the account for refresh, then copies the response fields into BusinessInfo. LEVEL is
     * turned into a string by concatenation, and the certificate name goes to PaperworkPicture
     * rather than BusinessInfo. The copy and setFirst(false) happen only when bInfo is non-null.
     */
    public void setLoginInfo(BaseLoginResponse response) {
        BaseApp.IS_REFRESH_ACCOUNT = true;
        bInfo = getBussinessInfo();
        if (bInfo != null) {
            bInfo.setCUSTOMER_ID(response.getCUSTOMER_ID());
            LogUtil.e("customer_id=" + response.getCUSTOMER_ID());
            bInfo.setMERNO(response.getMERNO());
            bInfo.setPOSSN(response.getPOSSN());
            bInfo.setEMAIL(response.getEMAIL());
            bInfo.setUSER_STATUS(response.getUSER_STATUS());
            bInfo.setTERMNO(response.getTERMNO());
            bInfo.setINVITECODE(response.getINVITECODE());
            bInfo.setNICKNAME(response.getNICKNAME());
            bInfo.setHEADPHOTO(response.getUSERIMG());
            bInfo.setUSERNAME(response.getREALNAME());
            bInfo.setISHAVETRADEPWD(response.getHASPWD());
            bInfo.setLEVEL("" + response.getLEVEL());
            bInfo.setLEVELNAME(response.getLEVELNAME());
            bInfo.setCARDSTATUS(response.getCARD_STATUS());
            bInfo.setIsQuick(response.getISQUICK());
            bInfo.setIsThirdAppReg(response.getIS_THIRDAPP_REG());
            PaperworkPicture.getInstance().setUSER_NAME(response.getCERT_NAME());
            bInfo.setCERT_NO(response.getCERT_NO());
            bInfo.setCARDNO(response.getCARD_NO());
            setFirst(false);
        }
    }

    /**
     * Default server-info JSON returned by getSplashSvrJson when nothing is stored. It has
     * top-level objects svrinfo, insurance, vipinfo and paycodeinfo, a dynamaic_task_list array
     * with four entries and a one-entry recommend array. It is public, static and not final, so
     * any code can replace it.
     */
    public static String json = "{ \"svrinfo\": { \"state\": \"0\", \"adver\": \"20160402\", " +
            "\"notever\": \"20160311\", \"guide_page_ver\": \"201603311400\", " +
            "\"trdver\": \"20171127\", \"title\": \"维护公告\"," +
            " \"content\": \"系统紧急维护中，预计维护时间半小时，" +
            "给您带来的不便敬请谅解。2018年02月8日\" }, \"dynamaic_task_list\": [ " +
            "{ \"id\":\"0\", \"name\":\"信用卡办理\", \"subname\":\"额度高，审批快\", " +
            "\"order\":\"0\", \"enable\":\"0\", \"url\":" +
            "\"http://static.example/creditcardapp/index.html\" }, " +
            "{ \"id\":\"1\", \"name\":\"手机充值\", \"subname\":\"充话费，充流量\"," +
            " \"order\":\"1\", \"enable\":\"1\", \"url\":\"\" }, " +
            "{ \"id\":\"2\", \"name\":\"申请设备\", \"subname\":\"拥有专属MPOS\", " +
            "\"order\":\"2\", \"enable\":\"0\", \"url\":\"\" }, " +
            "{ \"id\":\"3\", \"name\":\"邀请好友\", \"subname\":\"分享给好友\", " +
            "\"order\":\"3\", \"enable\":\"1\", \"url\":\"\" } ], " +
            "\"recommend\": [ { \"title\":\"详情\", " +
            "\"thumbnailUrl\":\"http://images.example/prols/lige.png\", " +
            "\"contentUrl\":\"https://mp.weixin.qq.com/s?__biz=MzU5Nz" +
            "EzNzIyMQ==&mid=2247484701&idx=1&sn=6892091025c299cb8b25e8a" +
            "aec87c099&chksm=fe594737c92ece21fbd275892f06f2382abd546e1d" +
            "5f20aacbabff62da7827a15f9f9c0b1c5f&scene=0#rd\" } ], " +
            "\"insurance\": { \"isOpen\":\"1\", \"select\":\"1\" } , " +
            "\"vipinfo\": { \"title\":\"会员\", \"enable\":\"1\", " +
            "\"url\":\"https://ads.example/lishuapro/huiyuan.png\" }, " +
            "\"paycodeinfo\": { \"title\":\"扫码\", \"enable\":\"1\" } }";
}
