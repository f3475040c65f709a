/*
 * Reads cached account fields from AccountManager to decide which step a user still needs, and
 * adds a few screen and request helpers. returnStatues maps a caller flag plus the cached
 * real-name status, credit card status and device serial to a step code. isRealnamePassed turns
 * that code into either a real-name dialog or the bank card screen. getUserStatues and
 * getCretCardStatus send requests through VolleyHelper and write the response fields back into the
 * same cached account info that returnStatues reads.
 */
package com.renvora.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.MyBankCardActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.RealnameBase;
import com.renvora.view.CustomDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushTools {
	
	private static final int MSG_SET_ALIAS = 1001;
	// 是否认证通过-广电代还，1未认证
	public static final String CARDAUTHPASSED = "1";
	// 是否认证通过-广电代还，2已认证
	public static final String UNCARDAUTHPASSED = "2";
	// 3是认证中
	public static final String CARDAUTHING = "3";
	// 信用卡是否认证   0没   1没  2认证通过  3认证中
	public static final String CARDSTATUES = "0";
    // 0是自办机的，1是快刷的(除自办机以外的机具都是快刷)
    public static final String ISQUICK = "1";//快刷
    public static final String NOISQUICK = "0";//自办机
	public static final String REALNAME_PASSED = "01";//实名认证通过(服务需要的正常状态)
	public static final String REALNAME_AUDITING = "02";
	//实名认证未通过
	public static final String REALNAME_UNPASSED_TRY_AGAIN = "03";//只能重新认证
	//信用卡是否认证 0没 1没  2认证通过  3认证中
	private static final String ACCURATECARD = "4";//信用卡信息为空
	//实名通过-图片未通过
	public static final String REALNAME_PASSED_PIC_UNPASSED = "12";
	//实名通过-图片审核中
	public static final String REALNAME_PASSED_PIC_AUDITING = "13";
	
	//用户状态接口返回- 客户需认证-自办机-上传身份证照片
	public static final String CUSTOMER_NEED_AUTHOR = "04";

	
	/**
	 * These are flags passed to returnStatues, not status values; each flag selects which of its
	 * three checks apply.
	 */
	public static String Signel_Realname_Flag = "1";//实名
	public static String Signel_Credit_Flag = "2";//信用卡
	public static String Signel_BandMech_Flag = "3";//绑定机具
	
	public static String HandleCard_Flag = "11";//办卡中间页-的办卡状态
	public static String CheckCard_Flag = "12";//办卡中间页-的查询状态
	public static String BandMech_Flag = "13";//办卡中间页-的绑定机具
	public static String CreditAuthed_Flag = "14";//信用卡已认证
	public static String Wealth_Flag = "15";//理财和找信用卡/做交易

	protected AsyncHttpClientHelper asyClient_jpush;
	private String TAG = JpushTools.class.getName();
	private Context context;

	public JpushTools(Context context) {
		this.context = context;
	}

	
	/**
	 * 检测GPS是否打开
	 */
	public static boolean isOPen(final Context context) {
		// Returns the GPS provider's enabled state alone, so a device with only network location
		// enabled counts as off.
		LocationManager locationManager

		= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); // 判断GPS模块是否开启
		boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

		boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		if (gps) {
			return true;
		}
		return false;
	}
	
	/**
	 * 打开gps
	 */
	public static void openGPS(final Context context){
		 Intent intent = new Intent();
         intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
         // NEW_TASK lets this start from a context that is not an Activity, such as an application
         // context.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

         try{
             context.startActivity(intent);
             AppLogger.d("");
         }catch(ActivityNotFoundException ex){
        	 AppLogger.d("");

             // Devices without a location settings screen fall back to the general settings
             // screen, and a failure there is only printed.
             intent.setAction(Settings.ACTION_SETTINGS);
             try {
                 context.startActivity(intent);
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
	}
	
	/**
	 * 去除与过滤规则匹配的字符
	 * @param str
	 * @return 过滤并去除首尾空白后的字符串
	 * @throws PatternSyntaxException
	 */
	public static String stringFilter(String str)throws PatternSyntaxException {     
        String   regEx  =  "";                     
        Pattern   p   =   Pattern.compile(regEx);      
        Matcher m = p.matcher(str);     
        return   m.replaceAll("").trim();     
	}

    /**
     * 当前用户的状态
     * @param flag
     * @return
     */
    public static String returnStatues(Context mContext, String flag){
        // Runs up to three checks in order, and each check can return early. The result is null
        // only when a check it runs finds its cached value empty.
        String mStepStatues = null;
        // 实名认证以及认证失败
        String userStatues = AccountManager.getInstance().bInfo.getUSER_STATUS(); // 实名认证状态
        // 信用卡
        String cardStatues = AccountManager.getInstance().bInfo.getCardStatus();
        // 自办机是否绑定
        String possn = AccountManager.getInstance().bInfo.getPOSSN();

        // Flags "3" and "2" skip this real-name check. Any other flag returns null on an empty
        // user status and "1" when the status is "03" or "04", while any other status, such as
        // "01", falls through.
        if(Signel_BandMech_Flag.equals(flag) || Signel_Credit_Flag.equals(flag)){
            // 不检查实名认证状态
        }else {
            if(!TextUtils.isEmpty(userStatues)){
                if(userStatues.equals(JpushTools.REALNAME_UNPASSED_TRY_AGAIN) || userStatues.equals(JpushTools.CUSTOMER_NEED_AUTHOR)){
                    //重新实名认证
                    return JpushTools.CARDAUTHPASSED; // 1重新认证
                }
            }else {
                return mStepStatues;
            }
        }
        // Only flags "2" and "14" run the card check. Card status "0", "2", "3" or "4" returns
        // "2", while any other non-empty status, such as "1", falls through.
        if(Signel_Credit_Flag.equals(flag) || CreditAuthed_Flag.equals(flag)){
            // 判断信用卡有没有
            if(!TextUtils.isEmpty(cardStatues)){
                if(cardStatues.equals(JpushTools.CARDSTATUES) || cardStatues.equals(JpushTools.CARDAUTHING) || cardStatues.equals(JpushTools.UNCARDAUTHPASSED)
                        || cardStatues.equals(JpushTools.UNCARDAUTHPASSED) ||cardStatues.equals(JpushTools.ACCURATECARD)){
                    //信用卡认证
                    return JpushTools.UNCARDAUTHPASSED; // 2重新认证
                }
            }else {
                return mStepStatues;
            }
        }
        // Example: flag "14" with user status "01", card status "1" and no cached device serial
        // passes both checks above and ends here with "3". Flags "1" and "2" are not in this list,
        // so they get "4".
        if(Signel_BandMech_Flag.equals(flag) || BandMech_Flag.equals(flag) || HandleCard_Flag.equals(flag) ||
                CheckCard_Flag.equals(flag) || CreditAuthed_Flag.equals(flag) || Wealth_Flag.equals(flag)){

            // 查看是否绑定机具
            if(!TextUtils.isEmpty(possn)){
                mStepStatues = JpushTools.ACCURATECARD;//已绑定机具
            }else {
                mStepStatues = JpushTools.CARDAUTHING;//没有绑定机具
            }
        }else {
            mStepStatues = JpushTools.ACCURATECARD;//实名认证并且需要信用卡
        }
        return mStepStatues;
    }


	/**
	 * 用户的状态信息
	 */

	private static String statues;



	/**
	 * Shows progress on the context, then queues the user-info query, whose callback dismisses
	 * progress and stores USER_STATUS. The value returned is read from the static statues field at
	 * the end of this method, and it is null while that field is empty.
	 */
	public static String getUserStatues(final Context mContext){
		JSONObject request = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO,
				WebJsonHelper.QUERY_USERINFO("1"));
		if(mContext instanceof BaseFragmentActivity){
			((BaseFragmentActivity)mContext).showProgress(mContext);
		}else if(mContext instanceof BaseActivity){
			((BaseActivity)mContext).showProgress(mContext);

		}
		VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String returncode,
					String describetion) {
				if(mContext instanceof BaseFragmentActivity){
					((BaseFragmentActivity)mContext).dismissProgress();
				}else if(mContext instanceof BaseActivity){
					((BaseActivity)mContext).dismissProgress();
				}
				
			}
			
			@Override
			public void onResponse_Body(int returncode, String describetion,
					JSONObject response_body) throws JSONException {
				if(mContext instanceof BaseFragmentActivity){
					((BaseFragmentActivity)mContext).dismissProgress();
				}else if(mContext instanceof BaseActivity){
					((BaseActivity)mContext).dismissProgress();
				}
				try {
					
					String USER_STATUS = response_body
							.optString("USER_STATUS");
					if (!TextUtils.isEmpty(USER_STATUS)) {
						AccountManager.getInstance().bInfo
								.setUSER_STATUS(USER_STATUS);
						
					}
					
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}finally{
					// This runs even when reading the response throws, so statues follows the
					// account's USER_STATUS whenever that is non-empty. An empty response value
					// leaves the earlier cached status in place.
					if(!TextUtils.isEmpty(AccountManager.getInstance().bInfo
							.getUSER_STATUS())){
						statues = AccountManager.getInstance().bInfo
								.getUSER_STATUS();
					}
				}
			
			}
		});
	
		if(!TextUtils.isEmpty(statues)){
			return statues;
		}else {
			return null;
		}
	}

	/**
	 * 是否实名认证通过
	 */
	public static void isRealnamePassed(final Context mContext) {

		// With the real-name flag, returnStatues can only give null, "1" or "4". Null shows
		// nothing, "1" opens the dialog, and "4" opens the bank card screen.
		String mStepStatues = returnStatues(mContext,Signel_Realname_Flag);
		AppLogger.d("JAMY",
				"mStepStatues:" + mStepStatues);
		if (!TextUtils.isEmpty(mStepStatues)) {
			if ("1".equals(mStepStatues)) {
				// 跳转到实名认证
				new CustomDialog.Builder(mContext)
						.setTitle("")
						.setMessage("尊敬的用户，您还没有实名认证，需要先实名认证")
						.setNegativeButton(
								"",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
						.setPositiveButton(
								"",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The cast to Activity for the slide transition requires
										// mContext to be an Activity, here and in the else branch
										// below.
										Intent intent = new Intent(mContext,RealnameBase.class);
										mContext.startActivity(intent);
										((Activity) mContext)
												.overridePendingTransition(
														R.anim.push_left_in,
														R.anim.push_left_out);
										dialog.cancel();
									}
								}).create().show();

			} else {
				// 有认证
				Intent intent = new Intent(mContext, MyBankCardActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext)
						.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
			}
		}

	}

	public static boolean isK100S(String type, Context context) {

		if (type.startsWith("")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isK100SByLogin(Context mContext){
	    String quick = AccountManager.getInstance().bInfo.getIsQuick();
		String POSSN = AccountManager.getInstance().bInfo.getPOSSN();
	    AppLogger.d("JAMY","---->"+quick);
		// Returns true when the cached quick flag is non-empty and either equals "1", or the
		// cached device serial is non-empty and passes the startsWith test. An empty quick flag
		// returns false whatever the serial holds.
		if(!TextUtils.isEmpty(quick) && ("1".equals(quick) || (!TextUtils.isEmpty(POSSN) && POSSN.startsWith("")))){
			return true;
		}else {
			return false;
	    }
	}

    /**
     * 信用卡审批状态
     */
	public static void getCretCardStatus(final Context activity){
        // Queues the credit card status query, with progress shown until either callback runs.
        final Context mContext = activity;
                JSONObject nCmd = WebJsonHelper.webJson(CommandBean.CREDIT_CARD_STATUS,
                        WebJsonHelper.UserJsonNoPWD());
                ShowContextProgress(mContext);
                // 上行post users  post包
                VolleyHelper.getInstance().addSSLTask(nCmd, new VolleyCallBack() {
                    @Override
                    public void onResponse_Error(String returncode, String describetion) {
                        DismissContextProgress(mContext);
                    }

                    @Override
                    public void onResponse_Body(int returncode, String describetion,
                                                JSONObject response_body) throws JSONException {
                        // On success, AUTHSTATUS is written to the cached card status. optString
                        // gives an empty string when the field is absent, and returnStatues then
                        // returns null for flags "2" and "14".
                        DismissContextProgress(mContext);
                        //是否开通信用卡
                        AccountManager.getInstance().bInfo.setCARDSTATUS(response_body.optString("AUTHSTATUS"));
                    }
                });
    }

    /**
     * BaseActivity is tested before BaseFragmentActivity. A context of neither type gets no
     * progress indicator and no error.
     */
    public static void ShowContextProgress(Context mContext){
        if(mContext instanceof BaseActivity){
            ((BaseActivity)mContext).showProgress(mContext);
        }else if(mContext instanceof BaseFragmentActivity){
            ((BaseFragmentActivity)mContext).showProgress(mContext);
        }

    }

    public static void DismissContextProgress(Context mContext){
        if(mContext instanceof BaseActivity){
            ((BaseActivity)mContext).dismissProgress();
        }else if(mContext instanceof BaseFragmentActivity){
            ((BaseFragmentActivity)mContext).dismissProgress();
        }

    }

}
