/*
 * Wraps a CA client library to keep one device-local certificate for signing, encrypting and
 * decrypting. The constructor points the client's store at a private app directory and checks the
 * user PIN. Lookups, signing and decryption pick a certificate through filterCert. When no
 * certificate matches and none has been imported yet, requestCert builds a CSR, sends it over
 * HTTPS through Volley, imports the returned certificate and stores its serial number on the
 * account. Outcomes reach the caller's Handler as what 0 (request started), 1 (imported, obj is
 * the serial) or 2 (failure), and progress dialogs and toasts go to the current top activity.
 */
package com.renvora.cert;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.itrus.raapi.implement.ClientForAndroid;
import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.nexgo.common.ByteUtils;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the CA client, the caller's Handler for reporting results, and a progress dialog that
 * showProgress replaces and dismissProgress closes.
 */
public class PinCaManager {

    private static PinCaManager caManager;
    private ClientForAndroid clientForAndroid;
    private Activity mActivity;
    private AsyncHttpClientHelper asyClient;
    private Handler mHandler;
    private String sysdbpath;
    /**
     * Stays true until requestCert imports a certificate; while true, a lookup that finds no
     * certificate starts a new request.
     */
    private boolean REQUEST_CERT_FLAG = true;
    /**
     * Read once when the instance is built, so a later change of account user is not picked up
     * here.
     */
    private String USER_NAME = AccountManager.getInstance().getUserName();
    /**
     * Built from the user name plus a fixed domain suffix; used both in the CSR and in the subject
     * string of the two-argument signData.
     */
    private String USER_EMAIL = AccountManager.getInstance().getUserName() + "@mpos.example";
    private static SharedPreferences sp;
    private static SharedPreferences.Editor edit;
    /**
     * Only one dialog is tracked; showProgress cancels the previous one before creating another.
     */
    private CustomProgressDialog progressDialog;


    /**
     * Stores the collaborators first because initCaManager and later callbacks use mActivity and
     * mHandler.
     */
    private PinCaManager(Activity activity, AsyncHttpClientHelper asyClient, Handler mHandler) {
        this.mActivity = activity;
        this.asyClient = asyClient;
        this.mHandler = mHandler;

        // getDir creates the private directory if it is missing; its path becomes the client's
        // certificate store in initCaManager.
        sysdbpath = activity.getDir("CA", Context.MODE_PRIVATE).getAbsolutePath();
        initCaManager();

    }


    /**
     * Returns caManager when it is set; otherwise builds a new manager, which also runs the CA
     * client setup and PIN check.
     */
    public static PinCaManager getInstance(Activity activity, AsyncHttpClientHelper asyClient, Handler mHandler) {
        PinCaManager caManager2;
        if (caManager == null) {
            caManager2 = new PinCaManager(activity, asyClient, mHandler);
            return caManager2;
        }
        return caManager;
    }


    /**
     * Must run before any other method, because every certificate call uses clientForAndroid.
     */
    private void initCaManager() {

        clientForAndroid = ClientForAndroid.getInstance(mActivity);
        clientForAndroid.setLicense("YOUR_LICENSE_KEY");

        // 设置证书的存储地址
         clientForAndroid.setSystemDBDir(sysdbpath);
         // The result decides the path: 3 leads to PIN initialisation and a second check, 0 means
         // success, and any other value shows the client's last error as a toast.
         int verifyUserPIN = clientForAndroid.verifyUserPIN("123456");

         // Sets the admin PIN and then the user PIN, logging each return code with the client's
         // last error, and then verifies again; the second result is not checked.
         if (verifyUserPIN == 3) {
         // 初始化管理员 PIN 和用户 PIN 后重新校验
         AppLogger.e("CA" + "setAdminPin"
         + clientForAndroid.setAdminPIN("", "123456") + "   err"
         + clientForAndroid.getLastErrInfo());
         AppLogger.e("CA" + "setUserPin"
         + clientForAndroid.initUserPIN("123456", "123456") + "   err"
         + clientForAndroid.getLastErrInfo());
         clientForAndroid.verifyUserPIN("123456");
         } else if (verifyUserPIN == 0) {
         AppLogger.e("CA" + "/////////////////////VerifyUser success");
         } else {
         AppLogger.e("CA" + "/////////////////////VerifyUser fail");
         toastShort("证书校验失败：" + clientForAndroid.getLastErrInfo());
         }

    }


	/*
     * 申请证书
	 */


    public void requestCert() {

        // Asks the client for a CSR over a new 2048-bit RSA key whose subject comes from USER_NAME
        // and USER_EMAIL; an empty result is reported as what 2 and nothing is sent.
        String csr_data =
                clientForAndroid.genCSR(USER_NAME, USER_EMAIL, "PIN", "Example Org", 2048, "RSA");


        if (TextUtils.isEmpty(csr_data)) {
            AppLogger.d("操作失败!!" + clientForAndroid.getLastErrInfo());
            mHandler.obtainMessage(2).sendToTarget();
            return;
        }

        AppLogger.d("证书CSR数据：" + csr_data);

        // Wraps the CSR in a SIGN_CSR command together with the account user name.
        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.SIGN_CSR, WebJsonHelper.SIGN_CSR(
                csr_data, "02", AccountManager.getInstance().getUserName(), "true"));

        //申请证书
        showProgress();
        // Posts the request with a 30000 ms timeout; the dialog shown just before stays up until
        // one of the two callbacks dismisses it.
        VolleyHelper.getInstance().addSSLTask(30000, jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int code, String desc, JSONObject jsonObject)
                    throws JSONException {

                // Dismissed first so that every response path, success or failure, closes the
                // dialog.
                dismissProgress();

                String strCSR = jsonObject.optString("CSR");
                String strCERTSN = jsonObject.optString("CERT_SN");

                AppLogger.d("CA返回码：" + jsonObject.optString("CAMSG") + "\n证书序列号：" + strCERTSN + "\n证书数据：" + strCSR);

                // Both fields are required: "CSR" carries the certificate data handed to
                // importCert, and "CERT_SN" is the serial number stored on the account.
                if (!TextUtils.isEmpty(strCSR) && !TextUtils.isEmpty(strCERTSN)) {

                    // A return value of 0 is treated as a successful import.
                    if (clientForAndroid.importCert(strCSR) == 0) {

                        AppLogger.d("证书导入成功---->");
                        // Clearing the flag stops later empty lookups from starting another
                        // request on this instance.
                        REQUEST_CERT_FLAG = false;
                        // 删除旧证书并保存新证书序列号
                        clientForAndroid.deleteCertBySerialNumber(AccountManager.getInstance().bInfo.getPIN_DATA_CERTNO());
                        AccountManager.getInstance().bInfo.setPIN_DATA_CERTNO(strCERTSN);

                        // Sends what 1 with the new serial as obj.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = strCERTSN;
                        msg.sendToTarget();

                    } else {
                        mHandler.obtainMessage(2).sendToTarget();
                        String error = "安全检测失败，请重试";
                        toastShort(error);

                        AppLogger.d("导入证书失败!!!!!  " + clientForAndroid.getLastErrInfo());
                    }

                } else {
                    AppLogger.d("请求证书失败");
                    mHandler.obtainMessage(2).sendToTarget();
                    String error = "环境检测失败，请重试";
                    toastShort(error);
                }
            }

            // Transport or server errors also end with what 2, and the server's description is
            // shown as a toast.
            @Override
            public void onResponse_Error(String code, String desc) {
                dismissProgress();
                mHandler.obtainMessage(2).sendToTarget();
                toastShort(desc);
            }

        });
    }

    /**
     * 读取证书内容
     *
     * @return 证书数据
     */
    private String getPublicKey() {
        // Reads the certificate buffer for the selector "1" from the client.
        return clientForAndroid.getCertBuf("1");
    }

    /**
     * 签名
     *
     * @param OrderStrParam 签名原文
     * @param certNumber    filterCert 返回的证书标识
     * @return 证书序列号以及签名值，失败返回 null
     */
    private CertBean sign(String OrderStrParam, String certNumber) {

        String SIGN_FAIL = "";
        // Signs the string's bytes in the platform default charset with SHA1, using the
        // certificate identifier returned by filterCert, and passes the byte length alongside
        // them.
        String sign = clientForAndroid.signMessageBYTEWithLength(OrderStrParam.getBytes(), OrderStrParam
                .getBytes().length, certNumber, "SHA1", 0);
        if (TextUtils.isEmpty(sign)) {
            SIGN_FAIL += "签名失败/n失败原因是:" + clientForAndroid.getLastErrInfo();
            AppLogger.d(SIGN_FAIL);
            return null;
        }

        // If the serial of the signing certificate differs from the account's stored serial, the
        // account is updated, so the stored value follows the certificate actually used.
        String certSerialNumber = clientForAndroid.getCertSerialNumber(certNumber);

        if (!certSerialNumber.equals(AccountManager.getInstance().bInfo.getPIN_DATA_CERTNO())) {
            AccountManager.getInstance().bInfo.setPIN_DATA_CERTNO(certSerialNumber);
        }

        CertBean bean = new CertBean();
        bean.setDATA_CERTNO(certSerialNumber);
        bean.setSign(sign);
        // DATA_LENGTH is always returned empty.
        bean.setDATA_LENGTH("");

        return bean;
    }


    /**
     * 验证用的签名返回码
     */
    public void checkCAMSG(String msg) {
        // Codes "01", "02" and "03" start a new certificate request; any other value, null
        // included, is reported as what 2.
        if ("01".equals(msg) || "02".equals(msg) || "03".equals(msg)) {
            requestCert();
        } else {
            mHandler.obtainMessage(2).sendToTarget();
        }
    }

    public CertBean signData(String orgData, String attr) {
        String subjectRdn = "CN=" + USER_NAME + ",E=" + USER_EMAIL + ",OU=PIN,O=Example Org";
        // The arguments map by position: orgData becomes the certCommonName filter, subjectRdn
        // becomes the certMainTitle filter, and attr is the text that is signed.
        return signData("", orgData, subjectRdn, 0, attr);
    }


    /**
     * 返回证书
     */
    public String getCert(String pBox, String certCommonName, String certMainTitle, int emails, String returnFiledList) {
        // Null or empty filters become "" and a negative emails count becomes 0 before filterCert
        // is called.
        pBox = (TextUtils.isEmpty(pBox) ? "" : pBox);
        certCommonName = (TextUtils.isEmpty(certCommonName) ? "" : certCommonName);
        certMainTitle = (TextUtils.isEmpty(certMainTitle) ? "" : certMainTitle);
        emails = (emails < 0 ? 0 : emails);

        AppLogger.d("certNumber:" + certCommonName + "   certMainTitle:" + certMainTitle);
        String[] certArray = clientForAndroid.filterCert(pBox, certCommonName, certMainTitle, emails, 0);
        int num = certArray.length;

        if (num < 1) {
            AppLogger.d("未找到可导入的证书");

            // The what 0 message is sent right after the asynchronous request starts, before any
            // response arrives; the method still returns null.
            if (REQUEST_CERT_FLAG) {
                requestCert();
                mHandler.obtainMessage(0, 0, 0).sendToTarget();
            }
            return null;
        }

        String certSubject = "";
        String certSerialNumber = "";
        String certAttribute = "";

        if (num == 1) {
            AppLogger.d("找到一个证书---->");
            certSubject = clientForAndroid.getCertSubject(certArray[0]);
            certSerialNumber = clientForAndroid.getCertSerialNumber(certArray[0]);
            certAttribute = clientForAndroid.getCertAttribute(certArray[0]).toString();
            AppLogger.d("第 " + 0 + " 个证书主题为:" + certSubject + "\n证书编号为:" + certSerialNumber + "\n证书详情" + certAttribute);

            // With one match, returns a text of that certificate's subject, serial and attributes.
            return "第 " + 0 + " 个证书主题为:" + certSubject + "\n证书编号为:" + certSerialNumber + "\n证书详情" + certAttribute;

        } else {
            AppLogger.d("找到多个证书---->");
            for (int i = 0; i < num; i++) {
                certSubject = clientForAndroid.getCertSubject(certArray[i]);
                certSerialNumber = clientForAndroid.getCertSerialNumber(certArray[i]);
                certAttribute = clientForAndroid.getCertAttribute(certArray[i]).toString();
                AppLogger.d("第 " + i + " 个证书主题为:" + certSubject + "\n证书编号为:" + certSerialNumber + "\n证书详情" + certAttribute);
            }
            // With several matches, every certificate is logged but the text holds only the last
            // one's data; with 3 matches it reads "第 3 个" and describes certArray[2].
            return "第 " + num + " 个证书主题为:" + certSubject + "\n证书编号为:" + certSerialNumber + "\n证书详情" + certAttribute;
        }

    }


    /**
     * 返回证书序列号
     */
    public String getCertNum(String pBox, String certCommonName, String certMainTitle, int emails, String returnFiledList) {
        // Filter handling and the request on no match work the same way as in getCert.
        pBox = (TextUtils.isEmpty(pBox) ? "" : pBox);
        certCommonName = (TextUtils.isEmpty(certCommonName) ? "" : certCommonName);
        certMainTitle = (TextUtils.isEmpty(certMainTitle) ? "" : certMainTitle);
        emails = (emails < 0 ? 0 : emails);

        AppLogger.d("certNumber:" + certCommonName + "   certMainTitle:" + certMainTitle);
        String[] certArray = clientForAndroid.filterCert(pBox, certCommonName, certMainTitle, emails, 0);
        int num = certArray.length;

        if (num < 1) {
            AppLogger.d("未找到可导入的证书");

            if (REQUEST_CERT_FLAG) {
                requestCert();
                mHandler.obtainMessage(0, 0, 0).sendToTarget();
            }
            return null;
        }

        String certSubject = "";
        String certSerialNumber = "";
        String certAttribute = "";

        if (num == 1) {
            AppLogger.d("找到一个证书---->");
            certSubject = clientForAndroid.getCertSubject(certArray[0]);
            certSerialNumber = clientForAndroid.getCertSerialNumber(certArray[0]);
            certAttribute = clientForAndroid.getCertAttribute(certArray[0]).toString();
            AppLogger.d("第 " + 0 + " 个证书主题为:" + certSubject + "\n证书编号为:" + certSerialNumber + "\n证书详情" + certAttribute);

            return certSerialNumber;

        } else {
            AppLogger.d("找到多个证书---->");
            for (int i = 0; i < num; i++) {
                certSubject = clientForAndroid.getCertSubject(certArray[i]);
                certSerialNumber = clientForAndroid.getCertSerialNumber(certArray[i]);
                certAttribute = clientForAndroid.getCertAttribute(certArray[i]).toString();
                AppLogger.d("第 " + i + " 个证书主题为:" + certSubject + "\n证书编号为:" + certSerialNumber + "\n证书详情" + certAttribute);
            }

            // Returns the serial of the last match, which is the same certificate the
            // five-argument signData signs with.
            return certSerialNumber;
        }

    }


    public String decodeAES(String data, String pBox, String certCommonName, String certMainTitle,
                            int emails, String returnFiledList) {

        Log.e("需要证书解密的数据", data);
        // Unlike the other lookups, the filters are passed to filterCert unchanged.
        String[] certArray = clientForAndroid.filterCert(pBox, certCommonName, certMainTitle, emails, 0);
        for (int i = 0; i < certArray.length; i++) {
            Log.e("cert" + i + "=", certArray[i] + "");
        }
        Log.e("cert length",certArray.length+"");
        if (certArray.length < 1) {
            return null;
        }
        // Decrypts with the last matching certificate; the decoded bytes on the next line are used
        // only to log their length.
        String result = clientForAndroid.decryptMessage(data, certArray[certArray.length-1]);
        byte[] msg_arr = Base64.decode(result, Base64.NO_WRAP);
        Log.e("msg_arr", "length=" + msg_arr.length);
        if (TextUtils.isEmpty(result)) {
            Log.e("解密失败", clientForAndroid.getLastErrInfo());
            return null;
        }

        Log.e("decodeAES result", "length="+result.length());



        // Returns the string from decryptMessage itself, not the Base64-decoded bytes.
        return result;
    }

    public String encodeAES(String data, String pBox, String certCommonName, String certMainTitle, int emails, String returnFiledList) {

        Log.e("需要证书加密的数据：", "length=" + data.length());
        // The matched certificates are only counted and logged; encryption below always uses the
        // selector "0".
        String[] certArray = clientForAndroid.filterCert(pBox, certCommonName, certMainTitle, emails, 0);
        Log.e("cert length", certArray.length+"");


        String result = clientForAndroid.encryptMessage(data, "0");
        Log.e("加密数据",result);


        Log.e("加密数据1",result);

        // An empty result is reported as null, with the client's last error logged.
        if (TextUtils.isEmpty(result)) {
            Log.e("解加密失败", clientForAndroid.getLastErrInfo());
            return null;
        }


        return result;
    }

    /**
     * 签名
     *
     * @param pBox               证书筛选条件，传给 filterCert
     * @param certCommonName     证书筛选条件，传给 filterCert
     * @param certMainTitle      证书筛选条件，传给 filterCert
     * @param emails             证书筛选条件，传给 filterCert，小于 0 时按 0 处理
     * @param orgData            签名原文
     * @return 证书序列号以及签名值，失败返回 null
     */

    public CertBean signData(String pBox, String certCommonName, String certMainTitle, int emails, String orgData) {

        //orgData must not be empty
        if (TextUtils.isEmpty(orgData)) {
            // Empty data returns null before any lookup, so no certificate request is started.
            return null;
        }

        pBox = (TextUtils.isEmpty(pBox) ? "" : pBox);
        certCommonName = (TextUtils.isEmpty(certCommonName) ? "" : certCommonName);
        certMainTitle = (TextUtils.isEmpty(certMainTitle) ? "" : certMainTitle);
        emails = (emails < 0 ? 0 : emails);

        AppLogger.d("certNumber:" + certCommonName + "   certMainTitle:" + certMainTitle);
        String[] certArray = clientForAndroid.filterCert(pBox, certCommonName, certMainTitle, emails, 0);
        int num = certArray.length;

        if (num < 1) {
            AppLogger.d("未找到可导入的证书");

            // Same rule as in getCert: request a certificate and send what 0 only while no import
            // has succeeded.
            if (REQUEST_CERT_FLAG) {

                requestCert();
                mHandler.obtainMessage(0, 0, 0).sendToTarget();
            }


            return null;
        }

        String ORGDATA = orgData;

        if (num == 1) {
            AppLogger.d("找到一个证书---->");

            AppLogger.d("第 " + 0 + " 个证书主题为:" + clientForAndroid.getCertSubject(certArray[0])
                    + "\n证书编号为:" + clientForAndroid.getCertSerialNumber(certArray[0])
                    + "\n证书详情" + clientForAndroid.getCertAttribute(certArray[0]).toString());

            // Signs with the only match; sign may return null if the client gives back an empty
            // signature.
            return sign(ORGDATA, certArray[0]);
        } else {
            AppLogger.d("找到多个证书---->");

            for (int i = 0; i < num; i++) {
                AppLogger.d("第 " + i + " 个证书主题为:" + clientForAndroid.getCertSubject(certArray[i])
                        + "\n证书编号为:" + clientForAndroid.getCertSerialNumber(certArray[i])
                        + "\n证书详情" + clientForAndroid.getCertAttribute(certArray[i]).toString());
            }

            // With several matches the last is used; for 3 matches that is certArray[2].
            return sign(ORGDATA, certArray[num - 1]);

        }


    }


    public void showProgress() {
        showProgress(null);
    }

    /**
     * The dialog goes on the top activity rather than mActivity and is skipped when that activity
     * is finishing; it cannot be cancelled by the user, so only dismissProgress closes it.
     */
    public void showProgress(String msg) {
        if (null != progressDialog) {
            progressDialog.cancel();
        }
        Activity topActivity = BaseActivity.GetTopActivity();
        if (topActivity.isFinishing())
            return;
        progressDialog = new CustomProgressDialog(topActivity, msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does not clear the field; the next showProgress cancels the old dialog again before creating
     * a new one.
     */
    public void dismissProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    /**
     * Empty messages are skipped, and the toast sits at the bottom, raised 80 pixels, on the
     * current top activity.
     */
    public void toastShort(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Activity topActivity = BaseActivity.GetTopActivity();
        if (topActivity.isFinishing())
            return;

        Toast toast = Toast.makeText(topActivity, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 80);
        toast.show();
    }


}
