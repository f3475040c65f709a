/*
 * Keeps one process-wide store of user, merchant, bank-card, location, VIP, deposit and loan
 * details, saved as strings in the private SharedPreferences file "businessinfo". Most setters put
 * the value in a field and commit it at once through putCommint. The matching getter reads the
 * stored string back through getString and overwrites that field, so the file, not the field,
 * decides what a getter returns. A few values (FLAG, FEE, UPLOADTYPE, IDTYPECOD, CERT_TYPE) are
 * held only in memory and go back to their defaults when the process restarts. VIP and fee JSON
 * are stored under keys that end with the current USERNAME, so USERNAME must be saved before those
 * are read or written.
 */
package com.elrinex.mpos.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.renvora.base.BaseApp;
import com.renvora.bean.DepositInfo;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.vipcard.VipFeeInfo;
import com.renvora.vipcard.VipInfoResult;

/**
 * Reached only through getInstance, because the constructor is private.
 */
public class BusinessInfo {

	/**
	 * Most String fields are caches of stored values: a getter replaces them, and a key that was
	 * never stored gives "" rather than the initializer shown here.
	 */
	private String MERNO ="";
	private String POSSN ="";
	private String TERMNO = "";

	private String VIPINTEGERSE ="";
	private String friendListJson = "";
	private String INVITEJSON = "";
	private String OFFICALJSON = "";

	private String INVITECODE = "";
	private String USERNAME = "";
	private String NICKNAME = "";
	private String HEADPHOTO = "";
	private String ISHAVETRADEPWD = "";
	private String LEVEL = "";
	private String LEVELNAME = "";
	private String CARDSTATUS = "";
	private String EMAIL = "";

	/**
	 * Held only in memory: it stays "01" until setIDTYPECOD is called in this process, and it is
	 * never written to the file.
	 */
	private String IDTYPECOD = "01";

	private String IDCARDNO = "";
	private String USERAREAID = "";
	private String USERADDRESS = "";
	/**
	 * Held only in memory, like IDTYPECOD, with default "0000".
	 */
	private String CERT_TYPE = "0000";

	private String BANKCODE = "";

	private String PROVINCE = "";
	private String CITY = "";

	private String BANKPROVINCENAME = "";
	private String BANKCITYNAME = "";
	private String BANKNAME = "";

	private String BANK_ACC_ID = "";
	private String BRANCHNAME = "";
	private String CARDNO = "";
	private String SUBBANKCODE = "";
	/**
	 * Returns the stored value, or "" if the key was never written.
	 */
	public String getDATA_CERTNO() {
		DATA_CERTNO = getString("DATA_CERTNO");
		return DATA_CERTNO;
	}

	public void setDATA_CERTNO(String dATA_CERTNO) {
		DATA_CERTNO = dATA_CERTNO;
		putCommint("DATA_CERTNO", DATA_CERTNO);
	}

	public String getPIN_DATA_CERTNO() {
		PIN_DATA_CERTNO = getString("PIN_DATA_CERTNO");
		return PIN_DATA_CERTNO;
	}

	public void setPIN_DATA_CERTNO(String pIN_DATA_CERTNO) {
		PIN_DATA_CERTNO = pIN_DATA_CERTNO;
		putCommint("PIN_DATA_CERTNO", PIN_DATA_CERTNO);
	}

	/**
	 * Held only in memory; getUPLOADTYPE returns "01" until setUPLOADTYPE changes it.
	 */
	private String UPLOADTYPE = "01";
	/**
	 * The "-1" defaults here and below are seen only before the first getter call; getUSER_STATUS
	 * on an empty store sets the field to "".
	 */
	private String USER_STATUS = "-1";
	private String EMAIL_STATUS = "-1";

	private String USERID = "";
	private String BALANCEJSON = "";

	private String CASH = "";
	private String PROFIT = "";
	private String BALANCE = "";
	private String CURPROFIT = "";

	private  String DATA_CERTNO="";
	private  String PIN_DATA_CERTNO="";
	private String isQuick = "";
	/**
	 * Public fields, so a direct read sees the last value a getter or setter touched, which may
	 * differ from the stored value.
	 */
	public String CNAME;
	public String DISNAME;
	public String PRONAME;
	public String LATITUDE;
	public String LONGTITUDE;
	private String NEWUSERMP ="";

	/**
	 * Public and starting at "0", but getDepositStatus replaces it with the stored string, or ""
	 * when none is stored.
	 */
	public String DEPOSIT_STATUS = "0";


	private String IS_THIRDAPP_REG = "0"; //是否第三方app注册平台
	private  String IS_OPEN_EBANK = "";
	private  String IS_EBANK_WHITE = "";
	private  String EBANK_ACCOUNT = "";
	private  String EBANK_BANKCARD = "";
	private  String EBANK_ALL_BANLANCE = "";
	private  String EBANK_ABLE_BANLANCE = "";
	private  String CREDIT_CARDS_JSON = "";

	private  String LOAN_IS_NEW = "";
	private  String LOAN_AUDIT_STATUS = "";
	private  String GRANT_ORDER_ID = "";
	private  String LOAN_CARD_NO = "";
	private  String LOAN_BANK_NAME = "";
	private  String LOAN_BANK_STATUS = "";
	private  String LOAN_FACE_STATUS = "";
	private  String LOAN_CERT_VALID_STATUS = "";

	private String MIMER_STATUS = "";
	private String MIMER_STATUS_INFO = "";
	private String MIMER_NAME = "";
	private String MIMER_ADDRESS = "";
	private String MIMER_MCCCODE = "";
	private String MIMER_MCCNAME = "";

	private String COUNT = "";


	private  String CUSTOMER_ID = "";
	/**
	 * FLAG and FEE have plain setters and getters and are never written to preferences.
	 */
	private int FLAG;
	private double FEE;
	/**
	 * Loaded once in the constructor; every getter reads from settings and every write goes
	 * through the single editor.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	private String LOCATIONADDRESS;
	private String CERT_NO;
	/**
	 * Some stored key names differ from field names, e.g. LOCATIONADDRESS is saved under
	 * "locationaddress" and NEWUSERMP under "newnumber".
	 */
	private static final String PREFS_NAME = "businessinfo";
	private static final String LOCATION = "locationaddress";
	private static final String NEWNUMBER = "newnumber";
	private static final String FRIEND_LIST_JSON = "friendlistJson";
	private static final String ISQUICK = "isquick";

	/**
	 * Commits under the LOCATION key; the next getLOCATIONADDRESS reads it back from the file.
	 */
	public void setLOCATIONADDRESS(String string) {
		LOCATIONADDRESS = string;
		putCommint(LOCATION, LOCATIONADDRESS);
	}
	public String getLOCATIONADDRESS() {
		LOCATIONADDRESS = getString(LOCATION);
		return LOCATIONADDRESS;
	}

	public void setNEWUSERMP(String string) {
		NEWUSERMP = string;
		putCommint(NEWNUMBER, NEWUSERMP);
	}

	public String getNEWUSERMP() {
		NEWUSERMP = getString(NEWNUMBER);
		return NEWUSERMP;
	}


	public void setIsQuick(String isQuick) {
		this.isQuick = isQuick;
		putCommint(ISQUICK, isQuick);
	}

	public String getIsQuick() {
		isQuick = getString(ISQUICK);
		return isQuick;
	}

	public void setFLAG(int flag) {
		FLAG = (flag);
	}

	public int getFLAG() {
		return FLAG;
	}
	public void setFEE(double fee) {
		FEE = fee;
	}

	public double getFEE() {
		return FEE;
	}



	/**
	 * The caller picks the key, so one COUNT field holds whichever counter was last read or
	 * written, whatever its key.
	 */
	public String getCOUNT(String key){
		COUNT = getString(key);
		return COUNT;
	}

	/**
	 * Stores count under the given key, so calls with different keys keep separate stored values.
	 */
	public void setCOUNT(String key,String count){
		this.COUNT = count;
		putCommint(key, this.COUNT);
	}

	/**
	 * An empty or absent value is reported as "0", but the field itself stays "" in that case,
	 * unlike getLEVEL.
	 */
	public String getMIMER_STATUS() {
		MIMER_STATUS = getString("MIMER_STATUS");
		if (TextUtils.isEmpty(MIMER_STATUS))
		return "0";
		return MIMER_STATUS;
	}

	public void setMIMER_STATUS(String mIMER_STATUS) {
		MIMER_STATUS = mIMER_STATUS;
		putCommint("MIMER_STATUS", MIMER_STATUS);
	}

	public String getMIMER_STATUS_INFO() {
		MIMER_STATUS_INFO = getString("MIMER_STATUS_INFO");
		return MIMER_STATUS_INFO;
	}

	public void setMIMER_STATUS_INFO(String mIMER_STATUS_INFO) {
		MIMER_STATUS_INFO = mIMER_STATUS_INFO;
		putCommint("MIMER_STATUS_INFO", MIMER_STATUS_INFO);
	}

	public String getMIMER_NAME() {
		MIMER_NAME = getString("MIMER_NAME");
		return MIMER_NAME;
	}

	public void setMIMER_NAME(String mIMER_NAME) {
		MIMER_NAME = mIMER_NAME;
		putCommint("MIMER_NAME", MIMER_NAME);
	}

	public String getMIMER_ADDRESS() {
		MIMER_ADDRESS = getString("MIMER_ADDRESS");

		return MIMER_ADDRESS;
	}

	public void setMIMER_ADDRESS(String mIMER_ADDRESS) {
		MIMER_ADDRESS = mIMER_ADDRESS;
		putCommint("MIMER_ADDRESS", MIMER_ADDRESS);
	}

	public String getMIMER_MCCCODE() {
		MIMER_MCCCODE = getString("MIMER_MCCCODE");
		return MIMER_MCCCODE;
	}

	public void setMIMER_MCCCODE(String mIMER_MCCCODE) {
		MIMER_MCCCODE = mIMER_MCCCODE;
		putCommint("MIMER_MCCCODE", MIMER_MCCCODE);
	}

	public String getMIMER_MCCNAME() {
		MIMER_MCCNAME = getString("MIMER_MCCNAME");
		return MIMER_MCCNAME;
	}

	public void setMIMER_MCCNAME(String mIMER_MCCNAME) {
		MIMER_MCCNAME = mIMER_MCCNAME;
		putCommint("MIMER_MCCNAME", MIMER_MCCNAME);
	}

	public String getEMAIL() {
		EMAIL = getString("EMAIL");
		return EMAIL;
	}

	public void setEMAIL(String eMAIL) {
		EMAIL = eMAIL;
		putCommint("EMAIL", EMAIL);
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance; BaseApp.mContext must
	 * already be set, because the constructor dereferences it.
	 */
	public static synchronized BusinessInfo getInstance() {
		if (bInfo == null) {
			bInfo = new BusinessInfo();
		}

		return bInfo;
	}

	public String getUPLOADTYPE() {
		return UPLOADTYPE;
	}

	public void setUPLOADTYPE(String uPLOADTYPE) {
		UPLOADTYPE = uPLOADTYPE;
	}

	/**
	 * Opens the preferences file in private mode under PREFS_NAME.
	 */
	@SuppressLint("CommitPrefEdits")
	private BusinessInfo() {
		// A single editor is reused for every write, and each write is committed in putCommint,
		// which is why the lint warning is suppressed here.
		settings = BaseApp.mContext.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		editor = (settings.edit());

	}

	public String getMERNO() {
		MERNO = getString("MERNO");
		return MERNO;
	}

	public String getVIPINTEGERSE() {
		VIPINTEGERSE = getString("VIPINTEGERSE");
		return VIPINTEGERSE;
	}

	public void setVIPINTEGERSE(String vIPINTEGERSE) {
		VIPINTEGERSE = vIPINTEGERSE;
		putCommint("VIPINTEGERSE", vIPINTEGERSE);
	}

	public String getINVITEJSON() {
		INVITEJSON = getString("INVITEJSON");
		return INVITEJSON;
	}

	public void setINVITEJSON(String iNVITEJSON) {
		INVITEJSON = iNVITEJSON;
		putCommint("INVITEJSON", iNVITEJSON);
	}

	public String getOFFICALJSON() {
		OFFICALJSON = getString("OFFICALJSON");
		return OFFICALJSON;
	}

	public void setOFFICALJSON(String oFFICALJSON) {
		OFFICALJSON = oFFICALJSON;
		putCommint("OFFICALJSON", oFFICALJSON);
	}

	public String getINVITECODE() {
		INVITECODE = getString("INVITECODE");
		return INVITECODE;

	}

	public void setINVITECODE(String iNVITECODE) {
		INVITECODE = iNVITECODE;
		putCommint("INVITECODE", iNVITECODE);
	}

	public String getUSERNAME() {
		USERNAME = getString("USERNAME");
		return USERNAME;
	}

	public void setUSERNAME(String uSERNAME) {
		USERNAME = uSERNAME;
		putCommint("USERNAME", uSERNAME);
	}

	public String getNICKNAME() {
		NICKNAME = getString("NICKNAME");
		return NICKNAME;
	}

	public void setNICKNAME(String nICKNAME) {
		NICKNAME = nICKNAME;
		putCommint("NICKNAME", nICKNAME);
	}

	public String getHEADPHOTO() {
		HEADPHOTO = getString("HEADPHOTO");
		return HEADPHOTO;
	}

	public void setHEADPHOTO(String hEADPHOTO) {
		HEADPHOTO = hEADPHOTO;
		putCommint("HEADPHOTO", hEADPHOTO);
	}

	public String getISHAVETRADEPWD() {
		ISHAVETRADEPWD = getString("ISHAVETRADEPWD");
		return ISHAVETRADEPWD;
	}

	public void setISHAVETRADEPWD(String iSHAVETRADEPWD) {
		ISHAVETRADEPWD = iSHAVETRADEPWD;
		putCommint("ISHAVETRADEPWD", iSHAVETRADEPWD);
	}

	/**
	 * An empty or absent level becomes "0" in both the field and the return value.
	 */
	public String getLEVEL() {
		LEVEL = getString("LEVEL");
		if(TextUtils.isEmpty(LEVEL)){
			LEVEL = "0";
		}
		return LEVEL;
	}

	public void setLEVEL(String lEVEL) {
		LEVEL = lEVEL;
		putCommint("LEVEL", lEVEL);
	}

	public String getLEVELNAME() {
		LEVELNAME = getString("LEVELNAME");
		return LEVELNAME;
	}

	public void setLEVELNAME(String lEVELNAME) {
		LEVELNAME = lEVELNAME;
		putCommint("LEVELNAME", LEVELNAME);
	}
	public String getCardStatus() {
		CARDSTATUS = getString("CARDSTATUS");
		return CARDSTATUS;
	}
	public void setCARDSTATUS(String cardstatus){
		CARDSTATUS=cardstatus;
		putCommint("CARDSTATUS", CARDSTATUS);
	}

	/**
	 * Reads under the key "friendlistJson", not under the field's name.
	 */
	public String getFriendListJson() {
		friendListJson = getString(FRIEND_LIST_JSON);
		if(TextUtils.isEmpty(friendListJson)){
			friendListJson = "";
		}
		return friendListJson;
	}

	/**
	 * Commits first and updates the field afterwards, whatever the commit result.
	 */
	public void setFriendListJson(String friendListJson) {
		putCommint(FRIEND_LIST_JSON, friendListJson);
		this.friendListJson = friendListJson;
	}

	/**
	 * Does not touch the file; see the IDTYPECOD field.
	 */
	public String getIDTYPECOD() {
		return IDTYPECOD;
	}

	public String getBANKNAME() {
		BANKNAME = getString("BANKNAME");
		return BANKNAME;
	}

	public void setBANKNAME(String bANKNAME) {
		BANKNAME = bANKNAME;
		putCommint("BANKNAME", bANKNAME);
	}

	public String getBANK_ACC_ID() {
		BANK_ACC_ID = getString("BANK_ACC_ID");
		return BANK_ACC_ID;
	}

	public void setBANK_ACC_ID(String bANK_ACC_ID) {
		BANK_ACC_ID = bANK_ACC_ID;
		putCommint("BANK_ACC_ID", bANK_ACC_ID);
	}

	public void setIDTYPECOD(String iDTYPECOD) {
		IDTYPECOD = iDTYPECOD;
	}

	public String getIDCARDNO() {
		IDCARDNO = getString("IDCARDNO");
		return IDCARDNO;
	}

	public void setIDCARDNO(String iDCARDNO) {
		IDCARDNO = iDCARDNO;
		putCommint("IDCARDNO", iDCARDNO);
	}
	/**
	 * Reads the "CERT_NO" key that setCERT_NO writes.
	 */
	public String getCETTNO() {
		CERT_NO = getString("CERT_NO");
		return CERT_NO;
	}

	/**
	 * Writes only to the file; the CERT_NO field changes on the next getCETTNO call.
	 */
	public void setCERT_NO(String cert_no) {
		putCommint("CERT_NO", cert_no);
	}

	public String getUSERAREAID() {
		USERAREAID = getString("USERAREAID");
		return USERAREAID;
	}

	public void setUSERAREAID(String uSERAREAID) {
		USERAREAID = uSERAREAID;
		putCommint("USERAREAID", USERAREAID);
	}

	public String getUSERADDRESS() {
		USERADDRESS = getString("USERADDRESS");
		return USERADDRESS;
	}

	public void setUSERADDRESS(String uSERADDRESS) {
		USERADDRESS = uSERADDRESS;
		putCommint("USERADDRESS", uSERADDRESS);
	}

	public String getCERT_TYPE() {
		return CERT_TYPE;
	}

	public void setCERT_TYPE(String cERT_TYPE) {
		CERT_TYPE = cERT_TYPE;
	}

	public String getBANKCODE() {
		BANKCODE = getString("BANKCODE");
		return BANKCODE;
	}

	public void setBANKCODE(String bANKCODE) {
		BANKCODE = bANKCODE;
		putCommint("BANKCODE", bANKCODE);
	}

	public String getPROVINCE() {
		PROVINCE = getString("PROVINCE");
		return PROVINCE;
	}

	public void setPROVINCE(String pROVINCE) {
		PROVINCE = pROVINCE;
		putCommint("PROVINCE", pROVINCE);
	}

	public String getCITY() {
		CITY = getString("CITY");
		return CITY;
	}

	public void setCITY(String cITY) {
		CITY = cITY;
		putCommint("CITY", cITY);
	}

	public String getBANKPROVINCENAME() {
		BANKPROVINCENAME = getString("BANKPROVINCENAME");
		return BANKPROVINCENAME;
	}

	public void setBANKPROVINCENAME(String bANKPROVINCENAME) {
		BANKPROVINCENAME = bANKPROVINCENAME;
		putCommint("BANKPROVINCENAME", bANKPROVINCENAME);
	}

	public String getBANKCITYNAME() {
		BANKCITYNAME = getString("BANKCITYNAME");
		return BANKCITYNAME;
	}

	public void setBANKCITYNAME(String bANKCITYNAME) {
		BANKCITYNAME = bANKCITYNAME;
		putCommint("BANKCITYNAME", bANKCITYNAME);
	}

	public String getBRANCHNAME() {
		BRANCHNAME = getString("BRANCHNAME");
		return BRANCHNAME;
	}

	public void setBRANCHNAME(String bRANCHNAME) {
		BRANCHNAME = bRANCHNAME;
		putCommint("BRANCHNAME", bRANCHNAME);
	}

	public String getCARDNO() {
		CARDNO = getString("CARDNO");
		return CARDNO;
	}

	public void setCARDNO(String cARDNO) {
		CARDNO = cARDNO;
		putCommint("CARDNO", cARDNO);
	}

	public String getSUBBANKCODE() {
		SUBBANKCODE = getString("SUBBANKCODE");
		return SUBBANKCODE;
	}

	public void setSUBBANKCODE(String sUBBANKCODE) {
		SUBBANKCODE = sUBBANKCODE;
		putCommint("SUBBANKCODE", sUBBANKCODE);
	}

	public void setMERNO(String mERNO) {
		MERNO = mERNO;
		putCommint("MERNO", mERNO);
	}

	public String getPOSSN() {
		POSSN =  (getString("POSSN"));
		return POSSN;
	}

	/**
	 * If the commit succeeds, the field is reloaded from the file and logged at error level under
	 * tag "sn". If it fails, the value is kept only in memory until the next getPOSSN call
	 * overwrites it with the stored one.
	 */
	public void setPOSSN(String pOSSN) {
		if (putCommint("POSSN", pOSSN)) {
			POSSN = (getPOSSN());
			Log.e("sn", POSSN);
		}else
			POSSN = (pOSSN);
	}

	public String getTERMNO() {
		TERMNO =  (getString("TERMNO"));
		return TERMNO;
	}

	/**
	 * Commits, then sets the field whether or not the commit succeeded; setCUSTOMER_ID below works
	 * the same way.
	 */
	public void setTERMNO(String tERMNO) {
		putCommint("TERMNO",tERMNO);
		TERMNO = (tERMNO);
	}



	public String getCUSTOMER_ID() {
		CUSTOMER_ID =  (getString("CUSTOMER_ID"));
		return CUSTOMER_ID;
	}

	public void setCUSTOMER_ID(String cUSTOMER_ID) {
		putCommint("CUSTOMER_ID",cUSTOMER_ID);
		CUSTOMER_ID = (cUSTOMER_ID);
	}

	public String getUSERID() {
		USERID = getString("USERID");
		return USERID;
	}

	public void setUSERID(String uSERID) {
		USERID = uSERID;
		putCommint("USERID", uSERID);
	}

	public String getCASH() {
		CASH = getString("CASH");
		return CASH;
	}

	public void setCASH(String cASH) {
		CASH = cASH;
		putCommint("CASH", cASH);
	}

	public String getBALANCEJSON() {
		BALANCEJSON = getString("BALANCEJSON");
		return BALANCEJSON;
	}

	public void setBALANCEJSON(String bALANCEJSON) {
		BALANCEJSON = bALANCEJSON;
		putCommint("BALANCEJSON", bALANCEJSON);
	}

	public String getPROFIT() {
		PROFIT = getString("PROFIT");
		return PROFIT;
	}

	public void setPROFIT(String pROFIT) {
		PROFIT = pROFIT;
		putCommint("PROFIT", pROFIT);
	}


	public String getCURPROFIT() {
		CURPROFIT = getString("CURPROFIT");
		return CURPROFIT;
	}

	public void setCURPROFIT(String cURPROFIT) {
		CURPROFIT = cURPROFIT;
		putCommint("CURPROFIT", cURPROFIT);
	}

	public String getBALANCE() {
		BALANCE = getString("BALANCE");
		return BALANCE;
	}

	public void setBALANCE(String bALANCE) {
		BALANCE = bALANCE;
		putCommint("BALANCE", bALANCE);
	}

	/**
	 * Returns "" rather than the "-1" initializer when nothing has been stored.
	 */
	public String getEMAIL_STATUS() {
		EMAIL_STATUS = getString("EMAIL_STATUS");
		return EMAIL_STATUS;
	}
	public void setEMAIL_STATUS(String emailstatus) {
		EMAIL_STATUS = emailstatus;
		putCommint("EMAIL_STATUS", emailstatus);
	}

	public String getUSER_STATUS() {
		USER_STATUS = getString("USER_STATUS");
		return USER_STATUS;
	}

	public void setUSER_STATUS(String uSER_STATUS) {
		USER_STATUS = uSER_STATUS;
		putCommint("USER_STATUS", uSER_STATUS);
	}

	/**
	 * 设置 是否是第三方注册平台
	 */
	public void setIsThirdAppReg(String is_third_app_reg){
		IS_THIRDAPP_REG = is_third_app_reg;
		putCommint("IS_THIRDAPP_REG", is_third_app_reg);
	}

	/** 是否是第三方注册平台  */
	public boolean isThirdAppReg(){
		IS_THIRDAPP_REG = getString("IS_THIRDAPP_REG");
		return "1".equals(IS_THIRDAPP_REG);
	}

	/** 获取保证金账号状态*/
	public String getDepositStatus() {
		DEPOSIT_STATUS = getString("DEPOSIT_STATUS");
		return DEPOSIT_STATUS;
	}



	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static BusinessInfo bInfo;

	/**
	 * Puts the value and commits synchronously on the calling thread, returning the commit result.
	 * Because every write commits at once, the shared editor never carries uncommitted edits from
	 * one call to the next. It returns false without writing if the editor is missing.
	 */
	private boolean putCommint(String putString, String value) {
		if (editor != null) {
			editor.putString(putString, value);
			return (editor.commit());
		} else
			return false;

	}
	/**
	 * Returns "" when the key is absent or settings is missing, so callers never receive the
	 * default of another key.
	 */
	private String getString(String getString) {
		String string = "";
		if (settings != null) {
			string = settings.getString(getString, "");
		}
		return string;
	}

	/**
	 * Removes every key in the file, including the token, all per-user VIP JSON and the deposit
	 * info. Cached fields keep their old values until their getters run, and memory-only values
	 * such as FLAG, FEE and UPLOADTYPE are untouched.
	 */
	@SuppressLint("NewApi")
	public void clear() {
		editor.clear().commit();
	}
	/**
	 * The region values PRONAME, CNAME and DISNAME and the coordinates below are plain strings
	 * under keys named like their fields.
	 */
	public String getPRONAME() {
		PRONAME = getString("PRONAME");

		return PRONAME;
	}
	public String getCNAME() {
		CNAME =  getString("CNAME");
		return CNAME;
	}
	public String getDISNAME() {
		DISNAME = getString("DISNAME");
		return DISNAME;
	}
	public void setDISNAME(String disname) {
		DISNAME = disname;
		putCommint("DISNAME", DISNAME);
	}
	public void setCNAME(String cnamestring) {
		CNAME = cnamestring;
		putCommint("CNAME", cnamestring);
	}
	public void setPRONAME(String pronamestring) {
		PRONAME = pronamestring;
		putCommint("PRONAME", pronamestring);
	}

	/**
	 * Coordinates are kept as the caller's text; no numeric parsing happens here.
	 */
	public void setLATITUDE(String LATITUDEstring) {
		LATITUDE = LATITUDEstring;
		putCommint("LATITUDE", LATITUDEstring);
	}

	public void setLONGTITUDE(String LONGTITUDEstrin) {
		LONGTITUDE = LONGTITUDEstrin;
		putCommint("LONGTITUDE", LONGTITUDEstrin);
	}
	public String getLATITUDE() {
		LATITUDE =  getString("LATITUDE");
		return LATITUDE;
	}
	public String getLONGTITUDE() {
		LONGTITUDE =  getString("LONGTITUDE");
		return LONGTITUDE;
	}

	/**
	 * The key is KEY_VIP plus the stored username, e.g. "VIP_INFO" + "u1" gives "VIP_INFOu1". An
	 * empty store is parsed as "{}", so GsonUtils.toBean gets a valid empty JSON object rather
	 * than "".
	 */
	public VipInfoResult getVipInfo(){
		String json = getString(KEY_VIP+getUSERNAME());
		json = TextUtils.isEmpty(json)? "{}" : json;
		return GsonUtils.toBean(json,VipInfoResult.class);
	}

	/**
	 * The JSON goes under the current user's key, so changing USERNAME before calling this stores
	 * it for the other user.
	 */
	public void setVipInfo(String json){
		putCommint(KEY_VIP+getUSERNAME(), json);
	}
	/**
	 * Read-modify-write: loads the current user's VIP info, sets IS_EXIST to "1" and saves it
	 * back, keeping every other field as it was.
	 */
	public void setVipSucc(){
		VipInfoResult vipinfo = getVipInfo();
		vipinfo.setIS_EXIST("1");
		setVipInfo(GsonUtils.toJson(vipinfo));
	}

	/**
	 * Both IS_EXIST and STATUS must be "1". IS_EXIST "1" with STATUS "0" gives false here but true
	 * in isVipOpened.
	 */
	public boolean isVip(){
		VipInfoResult vipinfo = getVipInfo();
		boolean isvip = (vipinfo!=null && "1".equals(vipinfo.getIS_EXIST())
				&& "1".equals(vipinfo.getSTATUS()));
		return isvip;
	}

	/**
	 * Checks only IS_EXIST, so a VIP record with any STATUS counts as opened.
	 */
	public boolean isVipOpened(){
		VipInfoResult vipinfo = getVipInfo();
		boolean isvip = (vipinfo!=null && "1".equals(vipinfo.getIS_EXIST()));
		return isvip;
	}

	/**
	 * True only when MEMBER_FREE_STATUS is exactly "1".
	 */
	public boolean hasFreeVip(){
		VipInfoResult vipinfo = getVipInfo();
		return vipinfo!=null && "1".equals(vipinfo.getMEMBER_FREE_STATUS());
	}

	/**
	 * KEY_VIP and KEY_FEE_INFO are prefixes joined to USERNAME. The order-id keys are used as they
	 * are, so those ids are shared by every user of this install.
	 */
	public String KEY_VIP = "VIP_INFO";
	public String KEY_VIP_ORDER_ID = "KEY_VIP_ORDER_ID";
	public String KEY_DEPOSIT_ORDER_ID = "KEY_DEPOSIT_ORDER_ID";
	private String KEY_FEE_INFO = "KEY_VIP_FEE_INFO";

	/** token */
	private String KEY_TOKEN = "ACCESS_TOKEN";

	/** 第三方app注册平台的类型*/
	private String THIRD_APP_TYPE = "THIRD_APP_TYPE";

	/**
	 * The commit result is ignored; getVipOrderId returns "" until a value is stored.
	 */
	public void setVipOrderId(String orderid){
		putCommint(KEY_VIP_ORDER_ID,orderid);
	}

	public String getVipOrderId(){
		return getString(KEY_VIP_ORDER_ID);
	}

	/**
	 * One slot only: each call replaces the previously stored deposit order id.
	 */
	public void setDepositOrderId(String orderid){
		putCommint(KEY_DEPOSIT_ORDER_ID,orderid);
	}

	public String getLastDepositOrderId(){
		return getString(KEY_DEPOSIT_ORDER_ID);
	}

	/**
	 * Not joined to USERNAME, so one deposit record serves every user of this install.
	 */
	public static final String KEY_DEPOSIT = "KEY_DEPOSIT";

	/**
	 * An empty store is parsed as "{}", the same fallback getVipInfo uses.
	 */
	public DepositInfo getDepositInfo(){
		String json = getString(KEY_DEPOSIT);
		json = TextUtils.isEmpty(json) ? "{}" : json;
		DepositInfo ctInfo = GsonUtils.toBean(json,DepositInfo.class);
		return ctInfo;
	}

	/**
	 * A null argument stores "", which getDepositInfo later reads as "{}".
	 */
	public void setDepositInfo(DepositInfo depositInfo){
		if(depositInfo!=null){
			String json = GsonUtils.toJson(depositInfo);
			putCommint(KEY_DEPOSIT,json);
		}else{
			putCommint(KEY_DEPOSIT, "");
		}
	}


	/**
	 * Counts as done only when the stored STATUS is greater than zero, so zero or a negative
	 * status gives false.
	 */
	public boolean isDepositDone(){
		DepositInfo depositInfo = getDepositInfo();
		if(depositInfo!=null){
			return depositInfo.getSTATUS()>0;
		}else{
			return false;
		}
	}

	/**
	 * A null argument stores "{}" here, whereas setDepositInfo stores ""; both are parsed as an
	 * empty object when read.
	 */
	public void setVipFeeInfo(VipFeeInfo fInfo){
		if(fInfo!=null){
			String json = GsonUtils.toJson(fInfo);
			putCommint(KEY_FEE_INFO+getUSERNAME(),json);
		}else{
			putCommint(KEY_FEE_INFO+getUSERNAME(),"{}");
		}
	}

	/**
	 * Reads under KEY_FEE_INFO plus the current username, falling back to "{}" when empty.
	 */
	public VipFeeInfo getVipFeeInfo(){
		String json = getString(KEY_FEE_INFO+getUSERNAME());
		json = TextUtils.isEmpty(json)? "{}" : json;
		VipFeeInfo fInfo = GsonUtils.toBean(json,VipFeeInfo.class);
		return fInfo;
	}

	/**getAccessToken*/
	public String getAccessToken() {
		return getString(KEY_TOKEN);
	}

	/**setToken*/
	public boolean setAccessToken(String token) {
		return putCommint(KEY_TOKEN,token);
	}

	/**
	 * 获取第三方app注册平台的类型*/
	public String getThirdAppType() {
		return getString(THIRD_APP_TYPE);
	}

	/**
	 *缓存第三方app注册平台的类型*/
	public boolean setThirdAppType(String thirdAppId) {
		return putCommint(THIRD_APP_TYPE,thirdAppId);
	}

	/**
	 * Each e-bank and credit-card setter and getter pair below stores and reads a string under a
	 * key named like its field, with "" for a key never written.
	 */
	public void setIS_OPEN_EBANK(String str){
		IS_OPEN_EBANK = str;
		putCommint("IS_OPEN_EBANK", IS_OPEN_EBANK);
	}
	public String getIS_OPEN_EBANK(){
		IS_OPEN_EBANK = getString("IS_OPEN_EBANK");
		return IS_OPEN_EBANK;
	}

	public void setIS_EBANK_WHITE(String str){
		IS_EBANK_WHITE = str;
		putCommint("IS_EBANK_WHITE", IS_EBANK_WHITE);
	}
	public String getIS_EBANK_WHITE(){
		IS_EBANK_WHITE = getString("IS_EBANK_WHITE");
		return IS_EBANK_WHITE;
	}

	public void setEBANK_ACCOUNT(String str){
		EBANK_ACCOUNT = str;
		putCommint("EBANK_ACCOUNT", EBANK_ACCOUNT);
	}
	public String getEBANK_ACCOUNT(){
		EBANK_ACCOUNT = getString("EBANK_ACCOUNT");
		return EBANK_ACCOUNT;
	}

	public void setEBANK_BANKCARD(String str){
		EBANK_BANKCARD = str;
		putCommint("EBANK_BANKCARD", EBANK_BANKCARD);
	}
	public String getEBANK_BANKCARD(){
		EBANK_BANKCARD = getString("EBANK_BANKCARD");
		return EBANK_BANKCARD;
	}

	public void setEBANK_ALL_BANLANCE(String str){
		EBANK_ALL_BANLANCE = str;
		putCommint("EBANK_ALL_BANLANCE", EBANK_ALL_BANLANCE);
	}
	public String getEBANK_ALL_BANLANCE(){
		EBANK_ALL_BANLANCE = getString("EBANK_ALL_BANLANCE");
		return EBANK_ALL_BANLANCE;
	}

	public void setEBANK_ABLE_BANLANCE(String str){
		EBANK_ABLE_BANLANCE = str;
		putCommint("EBANK_ABLE_BANLANCE", EBANK_ABLE_BANLANCE);
	}
	public String getEBANK_ABLE_BANLANCE(){
		EBANK_ABLE_BANLANCE = getString("EBANK_ABLE_BANLANCE");
		return EBANK_ABLE_BANLANCE;
	}

	public void setCREDIT_CARDS_JSON(String str){
		CREDIT_CARDS_JSON = str;
		putCommint("CREDIT_CARDS_JSON", CREDIT_CARDS_JSON);
	}
	public String getCREDIT_CARDS_JSON(){
		CREDIT_CARDS_JSON = getString("CREDIT_CARDS_JSON");
		return CREDIT_CARDS_JSON;
	}

	/**
	 * The loan pairs below follow the same pattern: commit on set, reload from the file on get.
	 */
	public void setLOAN_IS_NEW(String str){
		LOAN_IS_NEW = str;
		putCommint("LOAN_IS_NEW", LOAN_IS_NEW);
	}
	public String getLOAN_IS_NEW(){
		LOAN_IS_NEW = getString("LOAN_IS_NEW");
		return LOAN_IS_NEW;
	}

	public void setLOAN_AUDIT_STATUS(String str){
		LOAN_AUDIT_STATUS = str;
		putCommint("LOAN_AUDIT_STATUS", LOAN_AUDIT_STATUS);
	}
	public String getLOAN_AUDIT_STATUS(){
		LOAN_AUDIT_STATUS = getString("LOAN_AUDIT_STATUS");
		return LOAN_AUDIT_STATUS;
	}

	public void setGRANT_ORDER_ID(String str){
		GRANT_ORDER_ID = str;
		putCommint("GRANT_ORDER_ID", GRANT_ORDER_ID);
	}
	public String getGRANT_ORDER_ID(){
		GRANT_ORDER_ID = getString("GRANT_ORDER_ID");
		return GRANT_ORDER_ID;
	}

	public void setLOAN_CARD_NO(String str){
		LOAN_CARD_NO = str;
		putCommint("LOAN_CARD_NO", LOAN_CARD_NO);
	}
	public String getLOAN_CARD_NO(){
		LOAN_CARD_NO = getString("LOAN_CARD_NO");
		return LOAN_CARD_NO;
	}

	public void setLOAN_BANK_NAME(String str){
		LOAN_BANK_NAME = str;
		putCommint("LOAN_BANK_NAME", LOAN_BANK_NAME);
	}
	public String getLOAN_BANK_NAME(){
		LOAN_BANK_NAME = getString("LOAN_BANK_NAME");
		return LOAN_BANK_NAME;
	}

	public void setLOAN_BANK_STATUS(String str){
		LOAN_BANK_STATUS = str;
		putCommint("LOAN_BANK_STATUS", LOAN_BANK_STATUS);
	}
	public String getLOAN_BANK_STATUS(){
		LOAN_BANK_STATUS = getString("LOAN_BANK_STATUS");
		return LOAN_BANK_STATUS;
	}

	public void setLOAN_FACE_STATUS(String str){
		LOAN_FACE_STATUS = str;
		putCommint("LOAN_FACE_STATUS", LOAN_FACE_STATUS);
	}
	public String getLOAN_FACE_STATUS(){
		LOAN_FACE_STATUS = getString("LOAN_FACE_STATUS");
		return LOAN_FACE_STATUS;
	}

	public void setLOAN_CERT_VALID_STATUS(String str){
		LOAN_CERT_VALID_STATUS = str;
		putCommint("LOAN_CERT_VALID_STATUS", LOAN_CERT_VALID_STATUS);
	}
	public String getLOAN_CERT_VALID_STATUS(){
		LOAN_CERT_VALID_STATUS = getString("LOAN_CERT_VALID_STATUS");
		return LOAN_CERT_VALID_STATUS;
	}

	/**
	 * Public and not joined to USERNAME, so one stored loan payment order id is shared across
	 * users.
	 */
	public String KEY_LOAN_PAY_ORDER_ID = "KEY_LOAN_PAY_ORDER_ID";

	/**
	 * Replaces any earlier id; the commit result is ignored.
	 */
	public void setLoanPayOrderId(String orderid){
		putCommint(KEY_LOAN_PAY_ORDER_ID,orderid);
	}

	public String getLoanPayOrderId(){
		return getString(KEY_LOAN_PAY_ORDER_ID);
	}
}
