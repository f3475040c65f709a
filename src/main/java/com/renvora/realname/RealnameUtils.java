/*
 * Decides whether a merchant may go ahead with an action, based on the real-name status, card
 * status and terminal serial number held in AccountManager's account info. When the answer is no,
 * it shows a toast or CustomDialog that leads to the real-name, failure, liveness or card screens.
 * returnStatues turns a string flag into a result code. isHandle turns an integer request code
 * into a boolean and does its own prompting. Several methods first fetch USER_STATUS from the
 * server through VolleyHelper, store it back and then branch on it. getUserStatues also writes the
 * static statues field that isHandle reads.
 */
package com.renvora.realname;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything here is static except toastShort, which needs an instance. All status codes are
 * compared as strings, so "1" and "01" are different values.
 */
public class RealnameUtils {

    /**
     * Card binding codes, which returnStatues also uses as its result codes. "1" is returned only
     * when the real-name status is 03 or 04, so as a result it does not mean a passed card.
     */
    public static final String CARDSTATUES = "0";
    /**
     * Returned by returnStatues only when a terminal-dependent flag finds POSSN empty.
     */
    public static final String UNCARDAUTHPASSED = "2";
    public static final String CARDAUTHPASSED = "1";
    /**
     * Returned by returnStatues when the card status is 0, 2 or 3.
     */
    public static final String CARDAUTHING = "3";
    /**
     * The pass result of returnStatues. It is private but reaches callers as a plain string.
     */
    private static final String ACCURATECARD = "4";

    /**
     * Request codes for isHandle's flag argument. QUERY, HANDLECARD, MODIFYCASHOUT and CAHSOUT are
     * also set as the liveness request code, and REALNAME is set by the REALNAMEPHOTO branch.
     * REALNAME itself has no case in isHandle, so passing it returns false.
     */
    public static final int QUERY = 1117;
    public static final int CAHSOUT = 1115;
    public static final int HANDLECARD = 1116;
    public static final int REALNAME = 1119;
    public static final int REALNAMEPHOTO = 1114;
    public static final int MODIFYCASHOUT = 1118;


    //用到哪个输入哪个
    public static String Signel_Realname_Flag = "1";//商户中心实名认证
    /**
     * String flags for returnStatues. They are public and not final, so reassigning one changes
     * every comparison in that method. Flags 2 and 3 skip the real-name check. Flags 3, 11, 12,
     * 13, 14 and 15 need a terminal serial number. Only flags 2 and 14 look at the card status.
     */
    public static String Signel_Credit_Flag = "2";//我要添加刷卡借记卡
    public static String Signel_BandMech_Flag = "3";//提现绑定提现卡
    public static String HandleCard_Flag = "11";//提现卡

    public static String CheckCard_Flag = "12";//查询余额
    public static String BandMech_Flag = "13";//提现卡
    public static String CreditAuthed_Flag = "14";//刷卡卡号
    public static String Wealth_Flag = "15";//理财卡号

    /**
     * Last known user status, shared by isHandle and getUserStatues. isHandle resets it from the
     * stored value on every call. getUserStatues's callback overwrites it only with a non-empty
     * stored status.
     */
    private static String statues;

    /**
     * Server USER_STATUS codes as two-digit strings. For CAHSOUT, isHandle lets 01, 11, 12 and 13
     * through. In isHandle and RealnameMethod, 14 leads to the liveness prompt.
     */
    public static final String REALNAME_AUDITING = "02";
    public static final String REALNAME_PASSED = "01";
    public static final String REALNAME_UNPASSED_TRY_AGAIN = "03";
    public static final String CUSTOMER_NEED_AUTHOR = "04";
    public static final String SETTLEMENT_INFORMATION_UPDATE_AUDITING = "05";
    public static final String SETTLEMENT_INFORMATION_UPDATE_UNPASSED = "06";
    public static final String REALNAME_PASSED_COM = "11";
    public static final String REALNAME_PASSED_PIC_UNPASSED = "12";
    public static final String REALNAME_PASSED_PIC_AUDITING = "13";
    public static final String REALNAME_PASSED_FACE_UNDETECT= "14";

    /**
     * Returns a result code for the flag, or null after a toast when a status it needs is empty.
     * The checks run in order (real-name, terminal, card) and the first failure decides. For
     * example, flag "14" with USER_STATUS "01", an empty POSSN and card status "1" returns "2"
     * from the terminal check; the card status is never read.
     */
    public static String returnStatues(Context context, String flag) {
        // All three values are read once up front from the account singleton. Only userStatusStr
        // can be replaced later, by the refresh below.
        String userStatusStr = AccountManager.getInstance().bInfo.getUSER_STATUS();//实名认证返回得到的参数
        String cardStatusStr = AccountManager.getInstance().bInfo.getCardStatus();//信用卡返回得到的参数
        String possn = AccountManager.getInstance().bInfo.getPOSSN();

        // Flags 2 and 3 bypass this block, so their result never depends on USER_STATUS, and an
        // empty status cannot make them return null.
        if (!Signel_Credit_Flag.equals(flag) && !Signel_BandMech_Flag.equals(flag)) {//信用卡和提现卡没有身份证状态需要判断
            if (!TextUtils.isEmpty(userStatusStr)) {

                // Pending statuses 13 and 02 are replaced with getUserStatues's return value. If
                // that is null, neither 03 nor 04 matches and the flow goes on to the terminal
                // check.
                if ("13".equals(userStatusStr) || "02".equals(userStatusStr)) {
                    userStatusStr = getUserStatues(context);//判断是待审批时读取新接口返回的值

                }


                //审核未通过或需认证
                if ("03".equals(userStatusStr) || "04".equals(userStatusStr)) {
                    // Statuses 03 and 04 stop here, before the terminal and card checks run.
                    return RealnameUtils.CARDAUTHPASSED;
                }

            } else {
                // Only flags other than 2 and 3 reach this. The caller must handle the null.
                Toast.makeText(context, "实名认证状态为空", Toast.LENGTH_LONG).show();
                return null;
            }
        }


        //提现卡、余额查询、刷卡和理财需要绑定蓝牙
        if (Signel_BandMech_Flag.equals(flag) || BandMech_Flag.equals(flag) || HandleCard_Flag.equals(flag)
                || CheckCard_Flag.equals(flag) || CreditAuthed_Flag.equals(flag) || Wealth_Flag.equals(flag)) {


            // A null or empty serial number fails these six flags with "2". Any non-empty value
            // passes, whatever its content.
            if (TextUtils.isEmpty(possn)) {
                return RealnameUtils.UNCARDAUTHPASSED;
            }
        }
        {
            // Only flags 14 and 2 depend on the card status. Every other flag that gets this far
            // passes with "4".
            if (CreditAuthed_Flag.equals(flag) || Signel_Credit_Flag.equals(flag)) {
                if (!TextUtils.isEmpty(cardStatusStr)) {//0:未绑定,2已绑定未认证，1已绑定并且认证，3:审批中 4：精确认证
                    // Card statuses 0, 2 and 3 give "3". Any other non-empty value, such as "1" or
                    // "4", gives "4".
                    if ("0".equals(cardStatusStr) || "3".equals(cardStatusStr) || "2".equals(cardStatusStr) || RealnameUtils.UNCARDAUTHPASSED.equals(cardStatusStr))

                    {
                        return RealnameUtils.CARDAUTHING;
                    } else {
                        return RealnameUtils.ACCURATECARD;
                    }

                } else {
                    // An empty card status shows a toast and returns null, as the real-name branch
                    // does.
                    Toast.makeText(context, "信用卡绑定状态为空", Toast.LENGTH_LONG).show();
                    return null;
                }
            } else {
                return RealnameUtils.ACCURATECARD;
            }
        }
    }


    //处理点击事件的验证并一并处理状态
    public static boolean isHandle(final Context mContext, int flag, LiveCheckMethod liveCheckMethod) {

        // Returns true only when the action for flag may go ahead. Every false path has already
        // shown a toast or dialog, or started a page or request. The exception is the default
        // branches, which return false silently.
        boolean result;
        // Starts from the stored status, so whatever statues held from an earlier call is
        // discarded.
        statues = AccountManager.getInstance().bInfo.getUSER_STATUS();//默认以当前存的状态
        if (!TextUtils.isEmpty(statues)) {
            // Pending statuses 13, 02 and 05 are refreshed. getUserStatues returns statues, which
            // at that point holds either the non-empty value set above or a non-empty value from
            // its callback, so the switches below get a non-empty status.
            if ("13".equals(statues) || "02".equals(statues) || "05".equals(statues))
            //进入点击的时候读取新接口里面的user_status的值
            {
                statues = RealnameUtils.getUserStatues(mContext);//传进行上下文
            }

            // Hands the context to liveCheckMethod whenever the status is non-empty, before any
            // branch can reach startLiveness through showLiveCheckDialog.
            liveCheckMethod.initContext(mContext);

            switch (flag) {

                // QUERY blocks only 03, 04 and 14. Every other status, including 02 and 05,
                // returns true.
                case RealnameUtils.QUERY: {//融合余额查询进入的入口判断
                    if (RealnameUtils.REALNAME_UNPASSED_TRY_AGAIN.equals(statues)) {
                        // 03 and 04 show the same two-button prompt; only the message resource
                        // differs.
                        showRealNameDialog(mContext, mContext.getString(R.string.user_realinfo_audit_unpassed));
                        result = false;
                    } else if (RealnameUtils.CUSTOMER_NEED_AUTHOR.equals(statues)) {

                        showRealNameDialog(mContext, mContext.getString(R.string.user_audit_realinfo));
                        result = false;
                    } else if (REALNAME_PASSED_FACE_UNDETECT.equals(statues)) {
                        // The request code is set before the dialog, because the dialog's confirm
                        // button starts liveness with whatever code was last set.
                        liveCheckMethod.setLiveRequestCode(RealnameUtils.QUERY);
                        showLiveCheckDialog(mContext, liveCheckMethod);
                        result = false;
                    } else {
                        result = true;
                    }

                    break;
                }
                // REALNAMEPHOTO never returns true. It tags liveness with REALNAME and lets
                // RealnameMethod route by USER_STATUS, which it reads from the account info rather
                // than from statues.
                case RealnameUtils.REALNAMEPHOTO: {
                    liveCheckMethod.setLiveRequestCode(RealnameUtils.REALNAME);
                    RealnameMethod(mContext, liveCheckMethod);
                    result = false;
                    break;
                }
                // Applies the same three blocks as QUERY, but tags liveness with HANDLECARD.
                case RealnameUtils.HANDLECARD: {
                    if (RealnameUtils.REALNAME_UNPASSED_TRY_AGAIN.equals(statues)) {
                        showRealNameDialog(mContext, mContext.getString(R.string.user_realinfo_audit_unpassed));
                        result = false;
                    } else if (RealnameUtils.CUSTOMER_NEED_AUTHOR.equals(statues)) {

                        showRealNameDialog(mContext, mContext.getString(R.string.user_audit_realinfo));
                        result = false;
                    } else if (REALNAME_PASSED_FACE_UNDETECT.equals(statues)) {
                        liveCheckMethod.setLiveRequestCode(RealnameUtils.HANDLECARD);
                        showLiveCheckDialog(mContext, liveCheckMethod);
                        result = false;
                    } else {
                        result = true;
                    }

                    break;
                }
                // MODIFYCASHOUT lets only 01 and 11 through. Unlike CAHSOUT, it blocks 12 and 13.
                case RealnameUtils.MODIFYCASHOUT: {
                    switch (statues) {
                        case RealnameUtils.REALNAME_AUDITING:
                            // 02 gives only a short toast; no dialog or page follows.
                            Toast.makeText(mContext, mContext.getString(R.string.user_realinfo_auditing), Toast.LENGTH_SHORT).show();
                            result = false;
                            break;
                        case RealnameUtils.REALNAME_PASSED_COM:
                            result = true;
                            break;
                        case RealnameUtils.REALNAME_UNPASSED_TRY_AGAIN:
                            // Instead of prompting, 03 fetches the full merchant details, and that
                            // request's callback opens the failure page.
                            getUserInfos(mContext);
                            result = false;
                            break;
                        case RealnameUtils.CUSTOMER_NEED_AUTHOR:
                            showRealNameDialog(mContext, mContext.getResources().getString(R.string.user_audit_realinfo));
                            result = false;
                            break;
                        // 05 shows a dialog with a single confirm button. The try means an
                        // exception from create or show is logged, and result is still set to
                        // false.
                        case RealnameUtils.SETTLEMENT_INFORMATION_UPDATE_AUDITING: {
                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setTitle(mContext.getResources().getString(R.string.noti_info));
                            builder.setMessage(mContext.getResources().getString(R.string.user_realinfo_auditing2));
                            builder.setPositiveButton(mContext.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int id) {
                                    di.cancel();
                                }
                            });
                            try {
                                builder.create().show();
                            } catch (Exception e) {
                                AppLogger.e("PersonalInformationActivity已退出");
                            }

                            result = false;
                            break;
                        }
                        // 13 follows the same dialog pattern as 05, with a fixed photo-review
                        // message.
                        case RealnameUtils.REALNAME_PASSED_PIC_AUDITING: {

                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setTitle(mContext.getResources().getString(R.string.noti_info));
                            builder.setMessage("您的实名认证照片正在审核中,暂时无法修改提现信息");
                            builder.setPositiveButton(mContext.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int id) {
                                    di.cancel();
                                }
                            });
                            try {
                                builder.create().show();
                            } catch (Exception e) {
                                AppLogger.e("PersonalInformationActivity已退出");
                            }

                            result = false;
                            break;
                        }
                        case RealnameUtils.REALNAME_PASSED_FACE_UNDETECT:
                            liveCheckMethod.setLiveRequestCode(RealnameUtils.MODIFYCASHOUT);
                            showLiveCheckDialog(mContext, liveCheckMethod);
                            result = false;
                            break;
                        case RealnameUtils.REALNAME_PASSED_PIC_UNPASSED:
                            // 12 goes to the failure page, like 03.
                            getUserInfos(mContext);
                            result = false;
                            break;
                        // 06 offers resubmission. The positive button casts mContext to Activity
                        // for RealnamePassGuardKeyBoardDialog and then applies the slide
                        // transition, so mContext must be an Activity here.
                        case RealnameUtils.SETTLEMENT_INFORMATION_UPDATE_UNPASSED: {//再次提交信息
                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setTitle(mContext.getResources().getString(R.string.noti_info));
                            builder.setMessage(mContext.getResources().getString(R.string.user_jiesuan_audit_unpassed));
                            builder.setNegativeButton(mContext.getResources().getString(R.string.unsubmiti_now), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int id) {
                                    di.cancel();
                                }
                            });
                            builder.setPositiveButton(mContext.getResources().getString(R.string.resubmit), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int id) {

                                    new RealnamePassGuardKeyBoardDialog(
                                            (Activity) mContext).show();
                                    di.cancel();
                                    switchPage(mContext);

                                }
                            });
                            try {
                                builder.create().show();
                            } catch (Exception e) {
                                AppLogger.e("PersonalInformationActivity已退出");
                            }

                            result = false;
                            break;
                        }
                        case RealnameUtils.REALNAME_PASSED:
                            result = true;
                            break;
                        // Reached only by codes outside the ten constants, since every constant
                        // has its own case above.
                        default:
                            result = false;
                            break;

                    }
                    break;
                }
                // CAHSOUT treats 01, 11, 12 and 13 as passed. Unlike MODIFYCASHOUT, it handles 03
                // with a prompt rather than a fetch, and 05 with a toast rather than a dialog.
                case RealnameUtils.CAHSOUT: {
                    switch (statues) {
                        case RealnameUtils.REALNAME_AUDITING:
                            Toast.makeText(mContext, mContext.getString(R.string.user_realinfo_auditing), Toast.LENGTH_SHORT).show();
                            result = false;
                            break;
                        case RealnameUtils.REALNAME_PASSED:
                        case RealnameUtils.REALNAME_PASSED_COM:
                        case RealnameUtils.REALNAME_PASSED_PIC_UNPASSED:
                        case RealnameUtils.REALNAME_PASSED_PIC_AUDITING:
                            result = true;
                            break;
                        case RealnameUtils.REALNAME_UNPASSED_TRY_AGAIN:
                            showRealNameDialog(mContext, mContext.getString(R.string.user_realinfo_audit_unpassed));
                            result = false;
                            break;
                        case RealnameUtils.CUSTOMER_NEED_AUTHOR:
                            showRealNameDialog(mContext, mContext.getString(R.string.user_audit_realinfo));
                            result = false;
                            break;
                        case RealnameUtils.SETTLEMENT_INFORMATION_UPDATE_AUDITING:
                            Toast.makeText(mContext, mContext.getString(R.string.user_realinfo_auditing2), Toast.LENGTH_SHORT).show();
                            result = false;
                            break;
                        case RealnameUtils.SETTLEMENT_INFORMATION_UPDATE_UNPASSED: {//再次提交信息
                            // 06 goes through showCashoutDialog, whose resubmit button opens the
                            // keyboard dialog without a page transition.
                            showCashoutDialog(mContext, "尊敬的用户，您的提现信息修改审核未通过，请重新提交提现信息！", RealnameUtils.SETTLEMENT_INFORMATION_UPDATE_UNPASSED);
                            result = false;
                            break;
                        }
                        // Tags liveness with CAHSOUT so the liveness flow can be told apart from
                        // the other entry points.
                        case RealnameUtils.REALNAME_PASSED_FACE_UNDETECT: {
                            liveCheckMethod.setLiveRequestCode(RealnameUtils.CAHSOUT);
                            showLiveCheckDialog(mContext, liveCheckMethod);
                            result = false;
                            break;
                        }

                        default:
                            result = false;
                            break;

                    }


                    break;
                }
                // An unknown request code, REALNAME included, returns false with no prompt.
                default:
                    result = false;
                    break;
            }
        } else {
            // With an empty stored status, liveCheckMethod never gets its context.
            Toast.makeText(mContext, "实名认证状态为空", Toast.LENGTH_LONG).show();

            result = false;
        }
        return result;
    }


    //弹出人脸识别dialog提示框
    public static void showLiveCheckDialog(final Context mContext, final LiveCheckMethod liveCheckMethod) {

        // Cancel only dismisses. Confirm dismisses and then calls startLiveness, which carries
        // whatever request code was last set on liveCheckMethod.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("人脸识别");
        builder.setMessage("您未进行人脸识别认证，请先认证");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                liveCheckMethod.startLiveness();

            }
        });
        builder.create().show();
    }


    //只获取实名认证的状态
    public static void getStatus(final Context mContext) {

        // Fetches the merchant info, stores USER_STATUS, and decides the add-card flow from the
        // fresh value. 02 shows a wait notice, 03 or 04 offers the real-name page, and anything
        // else, including an empty value, opens CreditCardAuth1Activity.
        JSONObject object = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO,
                WebJsonHelper
                        .QUERY_USERINFO("1"));

        //如果实名认证过了点击添加信用卡就判断是否绑定成功，否则进入绑定界面


        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showProgress(mContext);
        } else if (mContext instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mContext).showProgress(mContext);
        }
        // Only BaseActivity and BaseFragmentActivity get a spinner. Other contexts skip both the
        // show and the dismiss.
        VolleyHelper.getInstance().addSSLTask(object, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String errorCode, String errorMsg) {

                // A failed request only hides the spinner; the stored status and the screen are
                // left as they were.
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                }
            }

            @Override
            public void onResponse_Body(int errorCode, String errorMsg, JSONObject body) throws JSONException {


                try {
                    if (mContext instanceof BaseActivity) {
                        ((BaseActivity) mContext).dismissProgress();
                    } else if (mContext instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) mContext).dismissProgress();
                    }

                    // optString returns "" for a missing key, so a missing status is stored as
                    // empty and falls to the card-page branch.
                    String USER_STATUS = body.optString("USER_STATUS");
                    AccountManager.getInstance().bInfo.setUSER_STATUS(USER_STATUS);

                    if ("02".equals(USER_STATUS)) {
                        // 02 shows a single-button notice and goes no further.
                        new CustomDialog.Builder(mContext).setTitle("温馨提示")
                                .setMessage("您的实名信息正在审核中，审核通过后方可添加授权卡！")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int i) {
                                                dialog.cancel();
                                            }
                                        }).create().show();

                    } else if ("03".equals(USER_STATUS) || "04".equals(USER_STATUS)) {

                        // 03 and 04 prompt before opening RealnameBase. The confirm handler casts
                        // mContext to Activity.
                        new CustomDialog.Builder(mContext).setTitle("温馨提示")
                                .setMessage("您还没通过实名认证，是否去实名认证？")
                                .setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.cancel();
                                    }
                                }).setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(mContext, RealnameBase.class);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                                mContext.startActivity(intent);
                                dialog.cancel();

                            }
                        }).create().show();

                    } else {
                        // The card page opens first, then the cast for the transition. With a
                        // non-Activity context, the page still opens and the cast error is logged
                        // below.
                        Intent intent = new Intent(mContext, CreditCardAuth1Activity.class);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }

                } catch (Exception e) {
                    // Any exception in this callback is only logged; it does not reach
                    // VolleyHelper.
                    AppLogger.e(e.toString());

                }

            }
        });

    }

    /**
     * Shows the spinner on the two base activity types. Any other context is ignored.
     */
    public static void ShowContextProgress(final Context mContext) {

        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showProgress(mContext);
        } else if (mContext instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mContext).showProgress(mContext);
        }
    }

    /**
     * Mirror of ShowContextProgress; it ignores contexts other than the two base types.
     */
    public static void DismissContextProgress(final Context mContext) {

        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).dismissProgress();
        } else if (mContext instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mContext).dismissProgress();
        }
    }

    /**
     * Refreshes the card authorization status. AUTHSTATUS is stored through setCARDSTATUS, as ""
     * when missing. An error leaves the stored value unchanged. Nothing is shown to the user in
     * either case.
     */
    public static void getCretCardStatus(final Context activity) {
        JSONObject object = WebJsonHelper.webJson(
                CommandBean.CREDIT_CARD_STATUS, WebJsonHelper.UserJsonNoPWD());
        ShowContextProgress(activity);
        VolleyHelper.getInstance().addSSLTask(object, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String errorCode, String errorMsg) {
                DismissContextProgress(activity);

            }

            @Override
            public void onResponse_Body(int errorCode, String errorMsg, JSONObject body)
                    throws JSONException {
                DismissContextProgress(activity);
                String CardStatus = body.optString("AUTHSTATUS");
                AccountManager.getInstance().bInfo.setCARDSTATUS(CardStatus);

            }
        });

    }

    /**
     * Uses the stored status and makes no network call unless the status is 02, in which case
     * getStatus re-fetches it and decides. 03 or 04 prompts for real-name. Anything else,
     * including null, opens CreditCardAuth1Activity.
     */
    public static void AddBankCard(final Context mContext) {
        String USER_STATUS = AccountManager.getInstance().bInfo.getUSER_STATUS();
        if ("02".equals(USER_STATUS)) {
            getStatus(mContext);
        } else if ("03".equals(USER_STATUS) || "04".equals(USER_STATUS)) {
            // Same prompt as in getStatus, but the confirm button here applies no transition.
            new CustomDialog.Builder(mContext).setTitle("温馨提示")
                    .setMessage("您还没通过实名认证，是否去实名认证？")
                    .setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    }).setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext, RealnameBase.class);
                            mContext.startActivity(intent);
                            dialog.cancel();

                        }
                    }).create().show();

        } else {
            // The transition is applied right after the start so it animates this page change.
            mContext.startActivity(new Intent(mContext, CreditCardAuth1Activity.class));

            switchPage(mContext);

        }


    }


    //提示去实名认证
    private static void showRealNameDialog(final Context mContext, String message) {
        // Two-button prompt used by isHandle. Only the confirm button navigates, to RealnameBase
        // with the slide transition, so mContext must be an Activity.
        new CustomDialog.Builder(mContext).setTitle("温馨提示")
                .setMessage(message)
                .setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                }).setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, RealnameBase.class);
                        mContext.startActivity(intent);
                        switchPage(mContext);

                        dialog.cancel();

                    }
                }).create().show();
    }


    //提现信息修改的通知
    private static void showCashoutDialog(final Context context, String message, String type) {

        // The buttons depend on type. 06 gets cancel and resubmit, 05 gets a single confirm, and
        // any other type gets a dialog with no buttons set.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.noti_info));
        builder.setMessage(message);

        if (RealnameUtils.SETTLEMENT_INFORMATION_UPDATE_UNPASSED.equals(type)) {

            builder.setNegativeButton(context.getResources().getString(R.string.unsubmiti_now), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton(context.getResources().getString(R.string.resubmit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The resubmit handler casts context to Activity and opens the keyboard dialog
                    // before cancelling this one.
                    new RealnamePassGuardKeyBoardDialog((Activity) context).show();
                    dialog.cancel();

                }
            });
        } else if (SETTLEMENT_INFORMATION_UPDATE_AUDITING.equals(type)) {
            builder.setPositiveButton(context.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        try {
            // An exception from create or show is logged rather than thrown to the caller.
            builder.create().show();
        } catch (Exception e) {
            AppLogger.e("PersonalInformationActivity已退出");
        }

    }


    /**
     * Null or empty text shows nothing. Otherwise a short toast appears 80 pixels above the bottom
     * edge.
     */
    public void toastShort(String str, Context context) {
        if (TextUtils.isEmpty(str)) {
            return;
        }

        Toast toast;
        toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 80);
        toast.show();
    }


    /**
     * Queues a NEW_MER_INFO request and returns statues as it stands once addSSLTask returns, or
     * null if it is empty. For example, if statues is "13" and the response carries "01", then
     * once the callback runs both the account info and statues hold "01".
     */
    public static String getUserStatues(final Context mContext) {
        JSONObject object = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, WebJsonHelper
                .QUERY_USERINFO("1"));
        if (mContext instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mContext).showProgress(mContext);
        } else if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showProgress(mContext);
        }

        VolleyHelper.getInstance().addSSLTask(object, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String errorCode, String errorMsg) {
                if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                }

            }

            @Override
            public void onResponse_Body(int errorCode, String errorMsg, JSONObject body) throws JSONException {
                // The spinner is dismissed before parsing, so it closes even when the body cannot
                // be read.
                if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                }
                try {
                    // Only a non-empty USER_STATUS is stored, so a response without the field
                    // keeps the previous status.
                    String USER_STATUS = body.optString("USER_STATUS");
                    if (!TextUtils.isEmpty(USER_STATUS))
                        AccountManager.getInstance().bInfo.setUSER_STATUS(USER_STATUS);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                } finally {
                    // The finally block copies the stored status into statues even when reading
                    // the body threw, keeping statues in step with the account info.
                    String userStatus = AccountManager.getInstance().bInfo.getUSER_STATUS();
                    if (!TextUtils.isEmpty(userStatus))
                        statues = AccountManager.getInstance().bInfo.getUSER_STATUS();

                }


            }

        });

        // An empty value becomes null. Callers here compare with constant.equals, which accepts
        // null.
        if (!TextUtils.isEmpty(statues)) {
            return statues;
        } else {
            return null;
        }

    }

    //实名认证的状态
    public static void getRealnameStatues(final Context mContext, final LiveCheckMethod liveCheckMethod) {
        // Refreshes USER_STATUS and then hands routing to RealnameMethod with the fresh value. A
        // failed request only hides the spinner and routes nothing.
        JSONObject object = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, WebJsonHelper
                .QUERY_USERINFO("1"));
        if (mContext instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mContext).showProgress(mContext);
        } else if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showProgress(mContext);
        }

        VolleyHelper.getInstance().addSSLTask(object, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String errorCode, String errorMsg) {
                if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                }

            }

            @Override
            public void onResponse_Body(int errorCode, String errorMsg, JSONObject body) throws JSONException {
                if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                }

                try {

                    // Stores the status even when it is empty, then routes inside the same try, so
                    // an exception from RealnameMethod is logged rather than thrown out of the
                    // callback.
                    String USER_STATUS = body.optString("USER_STATUS");
                    AccountManager.getInstance().bInfo.setUSER_STATUS(USER_STATUS);
                    RealnameMethod(mContext, liveCheckMethod);

                } catch (Exception e) {
                    AppLogger.e(e.toString());

                }
            }
        });
    }

    /**
     * Routes by the stored USER_STATUS. 01, 11 and any unlisted code, such as 05 or 06, open
     * RealnameInfo1Activity. 02 and 13 show notices, 14 asks for liveness, 12 and 03 fetch details
     * for the failure page, and 04 opens RealnameBase.
     */
    public static void RealnameMethod(final Context mContext, LiveCheckMethod liveCheckMethod) {

        String mUserStatus = AccountManager.getInstance().bInfo.getUSER_STATUS();
        switch (mUserStatus) {

            case RealnameUtils.REALNAME_PASSED: {//进入信息提交页面
                mContext.startActivity(new Intent(mContext, RealnameInfo1Activity.class));
                switchPage(mContext);

                break;
            }

            // The notice has a single confirm button, and the try keeps a failed show from
            // escaping.
            case RealnameUtils.REALNAME_AUDITING: {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle(mContext.getResources().getString(R.string.noti_info));
                builder.setMessage(mContext.getResources().getString(R.string.user_realinfo_auditing));
                builder.setPositiveButton(mContext.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                try {
                    builder.create().show();
                } catch (Exception e) {
                    AppLogger.e("PersonalInformationActivity已退出");
                }
                //审核中
                break;
            }

            case RealnameUtils.REALNAME_PASSED_COM: {
                mContext.startActivity(new Intent(mContext, RealnameInfo1Activity.class));
                switchPage(mContext);
                break;
            }

            // The photo-review notice uses the same pattern as 02, with a fixed message.
            case RealnameUtils.REALNAME_PASSED_PIC_AUDITING: {


                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle(mContext.getResources().getString(R.string.noti_info));
                builder.setMessage("您的实名认证照片审核中,请耐心等待!");
                builder.setPositiveButton(mContext.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                try {
                    builder.create().show();
                } catch (Exception e) {
                    AppLogger.e("PersonalInformationActivity已退出");
                }
                break;
            }

            // Uses the request code last set on liveCheckMethod; isHandle sets REALNAME before
            // calling here.
            case RealnameUtils.REALNAME_PASSED_FACE_UNDETECT: {
                /**
                 * 跳转到扫脸的地方
                 */
                showLiveCheckDialog(mContext, liveCheckMethod);
                break;
            }

            //读取商户信息后进入审核失败页面
            case RealnameUtils.REALNAME_PASSED_PIC_UNPASSED:
            // The failure page opens only from getUserInfos's success callback, after the merchant
            // details are stored.
            case RealnameUtils.REALNAME_UNPASSED_TRY_AGAIN: {
                getUserInfos(mContext);
                break;
            }

            case RealnameUtils.CUSTOMER_NEED_AUTHOR: {
                mContext.startActivity(new Intent(mContext, RealnameBase.class));
                switchPage(mContext);
                break;
            }

            //点击跳转到提交实名认证的第一步页面
            default: {
                // Unlisted statuses get the same first submission page as 01 and 11.
                mContext.startActivity(new Intent(mContext, RealnameInfo1Activity.class));

                switchPage(mContext);


                break;
            }
        }

    }
    /**
     * Applies the slide-left animation to the pending activity transition. It casts to Activity,
     * so every caller must pass one.
     */
    private static void switchPage(Context mContext) {
        ((Activity) mContext).overridePendingTransition(
                R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * Class-level synchronized, which serializes building and queuing the request but not the
     * callbacks. It sends USERMP as the customer id and TYPE "2".
     */
    public static synchronized void getUserInfos(final Context mContext) {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject paramsData = new JSONObject();
        try {
            paramsData.put("USERMP", AccountManager.getInstance().getCustomerId());
            paramsData.put("TYPE", "2");
        } catch (JSONException e1) {
            // If a put fails, the error is logged and the request still goes out with the fields
            // that were set.
            AppLogger.e(e1.toString());
        }
        JSONObject object = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO,
                paramsData);
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showProgress(mContext);
        } else if (mContext instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mContext).showProgress(mContext);
        }
        VolleyHelper.getInstance().addSSLTask(object, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMsg) {
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                }
                // On error, the server's message is shown as a bottom toast, and no page opens.
                Toast toast = Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 80);
                toast.show();
            }

            @Override
            public void onResponse_Body(int errorCode, String errorMsg, JSONObject body) throws
                    JSONException {
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                }
                try {


                    // 商户的信息
                    AccountManager.getInstance().bInfo.setUSERID(body.optString("USERID"));
                    // Fields are copied one at a time. optString stores "" for any missing key,
                    // overwriting the earlier value.
                    AccountManager.getInstance().bInfo.setUSERNAME(body.optString("USERNAME"));
                    AccountManager.getInstance().bInfo.setIDCARDNO(body.optString("IDCARDNO"));
                    AccountManager.getInstance().bInfo.setEMAIL(body.optString("EMAIL"));
                    AccountManager.getInstance().bInfo.setUSER_STATUS(body.optString("USER_STATUS"));
                    AccountManager.getInstance().bInfo.setCARDNO(body.optString("CARDNO"));
                    AccountManager.getInstance().bInfo.setBRANCHNAME(body.optString("BRANCHNAME"));
                    AccountManager.getInstance().bInfo.setBANKCODE(body.optString("BANKCODE"));
                    //4张图片数据
                    PaperworkPicture.getInstance().setID_FRONT(body.optString("ID_FRONT").replaceFirst("data:image/jpg;base64,", ""));
                    // Strips the data-URI prefix so only the Base64 text is kept;
                    // "data:image/jpg;base64,XYZ" becomes "XYZ". A value without the prefix is
                    // stored unchanged.
                    PaperworkPicture.getInstance().setID_BACK(body.optString("ID_BACK").replaceFirst("data:image/jpg;base64,", ""));
                    PaperworkPicture.getInstance().setHAND_IDCARD(body.optString("HAND_IDCARD").replaceFirst("data:image/jpg;base64,", ""));
                    PaperworkPicture.getInstance().setBANK_FRONT(body.optString("BANK_FRONT").replaceFirst("data:image/jpg;base64,", ""));

                    // Per-picture audit results and the reason are stored next to the pictures.
                    PaperworkPicture.getInstance().setID_FRONT_AUDIT(body.optString("ID_FRONT_AUDIT"));
                    PaperworkPicture.getInstance().setID_BACK_AUDIT(body.optString("ID_BACK_AUDIT"));
                    PaperworkPicture.getInstance().setHAND_IDCARD_AUDIT(body.optString("HAND_IDCARD_AUDIT"));
                    PaperworkPicture.getInstance().setBANK_FRONT_AUDIT(body.optString("BANK_FRONT_AUDIT"));
                    PaperworkPicture.getInstance().setREASON(body.optString("REASON"));
                    // The failure page starts only after every field above is set, and only if
                    // none of those steps threw.
                    Intent intent = new Intent(mContext, RealnameFailActivity.class);
                    mContext.startActivity(intent);
                    switchPage(mContext);


                } catch (Exception e) {
                    AppLogger.e(e.toString());

                }
            }
        });

    }


}
