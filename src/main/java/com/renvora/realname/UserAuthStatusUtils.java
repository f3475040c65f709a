/*
 * Works out which onboarding steps a merchant has finished (real-name identity, bank card, bound
 * device, service deposit) from cached account fields, and sends an unfinished user on to the next
 * step. checkUserAuthStatusWithDialog answers at once from the AccountManager cache. When the
 * check fails, getUserInfos refreshes the AccountManager and PaperworkPicture singletons from the
 * server and checks again. If the user is still not authenticated, showAuthDialog prompts the
 * user, or startAuth opens the next step directly. Both of those walk the same order: identity
 * code, bank card, device, deposit, then review in progress.
 */
package com.renvora.realname;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.myDevice.activity.BindDeviceActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthStatusUtils {
    static int times;

    /**
     * Builds a new status on every call from whatever is cached now. Each step gets 0 for not done
     * or 2 for done; only the real-name step can also get 1, for pending.
     */
    public static UserAuthStatus getUserAuthStatus() {
        UserAuthStatus status = new UserAuthStatus();
        //获取userStatus 13 认证信息审核中 01 :认证信息审核成功
        String userStatus = AccountManager.getInstance().bInfo.getUSER_STATUS();
        //获取银行卡绑定状态
        String bankCardStatus = AccountManager.getInstance().bInfo.getCardStatus();
        //获取POSSN值
        String POSSN = AccountManager.getInstance().bInfo.getPOSSN();

        //检查银行卡
        if("1".equals(bankCardStatus)){
            // Only the exact string "1" counts as a bound card, so null, empty or any other code
            // gives 0.
            status.setCreditCardStatus(2);
        } else{
            status.setCreditCardStatus(0);
        }
        //检查设备
        if(!TextUtils.isEmpty(POSSN)){
            status.setDeviceStatus(2);
        } else{
            status.setDeviceStatus(0);
        }

        //实名认证
        if(TextUtils.isEmpty(userStatus)){
            status.setRealnameStatus(0);
        }else if("11".equals(userStatus) || "01".equals(userStatus)){
            // Codes "11" and "01" count as passed. For example, a cached USER_STATUS of "01" gives
            // a real-name status of 2.
            status.setRealnameStatus(2);
        } else if("02".equals(userStatus)||"05".equals(userStatus)||"13".equals(userStatus)){
            // "02", "05" and "13" are treated as submitted but not yet decided. Any other
            // non-empty code, such as "03", falls through to 0.
            status.setRealnameStatus(1);
        } else{
            status.setRealnameStatus(0);
        }
        //检查交纳服务保证金
        if(AccountManager.getInstance().getBussinessInfo().isDepositDone()){
            status.setDepositStatus(2);
        } else{
            status.setDepositStatus(0);
        }
        return status;
    }

    /**
     * Leaves the pass/fail rule to UserAuthStatus.isUserAuthenticated, applied to a freshly built
     * status. The answer therefore follows the current cache.
     */
    private static boolean isUserAuthSuccess() {
        UserAuthStatus userAuthStatus = getUserAuthStatus();
        if (userAuthStatus != null) {
            return userAuthStatus.isUserAuthenticated();
        } else {
            return false;
        }
    }

    public static boolean checkUserAuthStatusWithDialog(FragmentActivity activity) {
        // Same as the two-argument form with needAlert set to true, so the user is prompted rather
        // than navigated directly.
        return checkUserAuthStatusWithDialog(activity, true);
    }

    /**
     * Returns the cached result without waiting for the network. A true result sends no request. A
     * false result starts the refresh, so a dialog or a new screen may appear later.
     */
    public static boolean checkUserAuthStatusWithDialog(Activity activity, boolean needAlert) {
        boolean isUserAuthSuccess = isUserAuthSuccess();
        if (!isUserAuthSuccess) {
            getUserInfos(activity, needAlert);
        }
        return isUserAuthSuccess;
    }

    /**
     * mContext is cast to BaseActivity for the progress and toast calls, so the Activity passed in
     * must be a BaseActivity.
     */
    private static void getUserInfos(final Activity mContext, final boolean needAlert) {
        //接口
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        final JSONObject params = new JSONObject();
        try {
            // USERMP carries the customer id. If put fails, the JSONException is only logged and
            // the request is still sent with whatever params hold.
            params.put("USERMP", AccountManager.getInstance().getCustomerId());//用户号码
            params.put("TYPE", "2");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        ((BaseActivity) mContext).showProgress(mContext);
        JSONObject request = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, params);
        // The callback runs when the response arrives. Both paths dismiss the progress shown just
        // above.
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String code, String message) {
                ((BaseActivity) mContext).dismissProgress();
                ((BaseActivity) mContext).toastShort("" + message);
            }

            @Override
            public void onResponse_Body(int code, String message, JSONObject response) throws JSONException {
                ((BaseActivity) mContext).dismissProgress();
                try {
                    // optString returns "" for a missing key. A field absent from the response
                    // therefore clears the cached value instead of keeping the old one.
                    AccountManager.getInstance().bInfo.setUSERID(response.optString("USERID"));//USERID用户ID
                    PaperworkPicture.getInstance().setUSER_NAME(response.optString("USERNAME"));//用户名
                    AccountManager.getInstance().bInfo.setIDCARDNO(response.optString("IDCARDNO"));//身份证号码
                    AccountManager.getInstance().bInfo.setEMAIL(response.optString("EMAIL"));//邮箱
                    AccountManager.getInstance().bInfo.setUSER_STATUS(response.optString("USER_STATUS"));//用户状态
                    AccountManager.getInstance().bInfo.setPOSSN(response.optString("POSSN"));//用户所绑定的pos机
                    AccountManager.getInstance().bInfo.setCARDNO(response.optString("CARDNO"));//卡号
                    AccountManager.getInstance().bInfo.setBRANCHNAME(response.optString("BRANCHNAME"));//所在支行
                    AccountManager.getInstance().bInfo.setBANKCODE(response.optString("BANKCODE"));//联行号

                    //设置图片base64值
                    PaperworkPicture.getInstance().setID_FRONT(response.optString("ID_FRONT").replaceFirst("data:image/jpg;base64,", ""));//身份证正面
                    // replaceFirst strips the data-URL prefix so only the base64 body is stored. A
                    // value without that prefix is stored unchanged.
                    PaperworkPicture.getInstance().setID_BACK(response.optString("ID_BACK").replaceFirst("data:image/jpg;base64,", ""));//身份证背面
                    PaperworkPicture.getInstance().setHAND_IDCARD(response.optString("HAND_IDCARD").replaceFirst("data:image/jpg;base64,", ""));//手持身份证
                    PaperworkPicture.getInstance().setBANK_FRONT(response.optString("BANK_FRONT").replaceFirst("data:image/jpg;base64,", ""));//银行卡

                    PaperworkPicture.getInstance().setID_FRONT_AUDIT(response.optString("ID_FRONT_AUDIT"));//身份证正面
                    PaperworkPicture.getInstance().setID_BACK_AUDIT(response.optString("ID_BACK_AUDIT"));//身份证背面
                    PaperworkPicture.getInstance().setHAND_IDCARD_AUDIT(response.optString("HAND_IDCARD_AUDIT"));//手持身份证
                    PaperworkPicture.getInstance().setBANK_FRONT_AUDIT(response.optString("BANK_FRONT_AUDIT"));//银行卡
                    PaperworkPicture.getInstance().setREASON(response.optString("REASON"));//拒绝原因

                    //检查验证情况并提示用户
                    if (!isUserAuthSuccess()) {
                        // The second check reads the values just stored. If the server now reports
                        // every step as done, no dialog is shown.
                        showAuthDialog(mContext, needAlert);
                    }
                } catch (Exception e) {
                    // Any exception in parsing or in building the dialog is logged and swallowed.
                    // Progress has already been dismissed by then.
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    private static void showAuthDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        // Convenience form that always prompts; a null activity does nothing.
        showAuthDialog(activity, true);
    }

    /**
     * Chooses the prompt text in the same order startAuth uses for navigation, so the button leads
     * to the step the text describes.
     */
    private static void showAuthDialog(final Activity context, boolean needAlert) {
        if (context == null) {
            return;
        }
        //获取userStatus 13 认证信息审核中 01 :认证信息审核成功
        String userStatus = AccountManager.getInstance().bInfo.getUSER_STATUS();
        //获取银行卡绑定状态
        String bankCardStatus = AccountManager.getInstance().bInfo.getCardStatus();
        // With needAlert false, no dialog is shown and the user goes straight to the next step.
        if (needAlert) {
            String tip = context.getString(R.string.not_auth_yet);
            String quickAuth = context.getString(R.string.auth_now);

            // These are the codes that send startAuth to identity entry (empty, "03", "04") or to
            // the liveness check ("12", "14").
            if(TextUtils.isEmpty(userStatus) || "03".equals(userStatus) || "04".equals(userStatus)  || "12".equals(userStatus) || "14".equals(userStatus)){
                tip = context.getString(R.string.not_auth_yet);
                quickAuth = context.getString(R.string.auth_now);
            } else if(TextUtils.isEmpty(bankCardStatus)|| !"1".equals(bankCardStatus)){
                tip = context.getString(R.string.not_auth_yet);
                quickAuth = context.getString(R.string.auth_now);
            } else if(TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())){
                tip = "您还未绑定设备";
                quickAuth = "去绑定";
            } else if(!AccountManager.getInstance().getBussinessInfo().isDepositDone()){
                tip = "您还未交纳服务保证金";
                quickAuth = "去交纳";
            }  else if("13".equals(userStatus)){
                // Only reached when card, device and deposit are all done and the code is "13".
                // This dialog has just a confirm button and returns without offering navigation.
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setPositiveButton(context.getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).setMessage("认证信息审核中，请等待！");
                builder.create().show();
                return;
            }

            // Also used for any code not matched above, which keeps the default not-authenticated
            // text.
            final CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setNegativeButton(context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            ).setPositiveButton(quickAuth, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // startAuth runs before dismiss and reads the cache again at click time, not
                    // the values used to build this dialog.
                    startAuth(context);
                    dialog.dismiss();
                }
            }).setMessage(tip);
            builder.create().show();
        } else {
            startAuth(context);
        }
    }

    /**
     * Opens exactly one destination, chosen by the first matching branch. When nothing matches,
     * for example code "02" with every other step done, it does nothing.
     */
    public static void startAuth(Context context) {

        //获取userStatus 13 认证信息审核中 01 :认证信息审核成功
        String userStatus = AccountManager.getInstance().bInfo.getUSER_STATUS();
        //获取银行卡绑定状态
        String bankCardStatus = AccountManager.getInstance().bInfo.getCardStatus();
        //获取POSSN值
        String POSSN = AccountManager.getInstance().bInfo.getPOSSN();

        if(TextUtils.isEmpty(userStatus) || "03".equals(userStatus) || "04".equals(userStatus)){
            Intent intent = new Intent(context, RealnameBase.class);
            context.startActivity(intent);
        } else if( "12".equals(userStatus) || "14".equals(userStatus) ){
            // The shared liveness instance is given the context and request code 1120 before
            // startLiveness. For example, USER_STATUS "12" takes this path whatever the card state
            // is.
            LiveCheckMethod livenessMethod = LiveCheckMethod.getInstance();
            LiveCheckMethod.getInstance().initContext(context);
            livenessMethod.setLiveRequestCode(1120);
            livenessMethod.startLiveness();
        } else if(TextUtils.isEmpty(bankCardStatus)|| !"1".equals(bankCardStatus)){
            // Reached once the identity code has passed the checks above. For example, "01" with
            // card status "0" opens CreditCardAuth1Activity.
            Intent intent = new Intent(context, CreditCardAuth1Activity.class);
            context.startActivity(intent);
        } else if(TextUtils.isEmpty(POSSN)){
            context.startActivity(new Intent(context, BindDeviceActivity.class));
        } else if(!AccountManager.getInstance().getBussinessInfo().isDepositDone()){
            context.startActivity(new Intent(context, PayDespoitAuthActivity.class));
        }  else if("13".equals(userStatus)){
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setPositiveButton(context.getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            ).setMessage("认证信息审核中，请等待！");
            builder.create().show();
        }
    }
}
