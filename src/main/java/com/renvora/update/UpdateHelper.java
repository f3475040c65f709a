/*
 * Asks the server for the newest app version and, if it is newer than the installed one, shows an
 * update dialog; otherwise it carries on with a background login when the caller asks for one.
 * checkUpdate sends the installed version code and hands any response body to showNoticeDialog.
 * Empty replies and request errors go straight to goSplashLogin when isLogin is set. Both
 * showNoticeDialog overloads compare the version and show UpdateDialogFragment. Confirming starts
 * DownloadService, and cancelling records the choice and continues to login. The mContext field is
 * shared state: each entry call overwrites it, and the callbacks and startDownloadService read it
 * later.
 */
package com.renvora.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.base.DownloadService;
import com.renvora.bean.VersionInfo;
import com.renvora.dialog.UpdateDialogFragment;
import com.renvora.login.LoginActivity;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {
    /**
     * Context from the latest checkUpdate or showNoticeDialog call; the Volley callbacks cast it
     * to BaseActivity, so it must be one on that path.
     */
    private Context mContext;

    /**
     * mContext must be a BaseActivity, or the cast below throws ClassCastException; isLogin says
     * whether to continue into background login when no update dialog takes over.
     */
    public void checkUpdate( final Context mContext,final  boolean isLogin) {
        this.mContext = mContext;
        JSONObject params = new JSONObject();
        try {
            params.put("VERID", BaseApp.getVersionCode());
        } catch (JSONException e) {
            // If the put fails, the query is still sent, just without VERID.
            AppLogger.e(e.toString());
        }
        JSONObject json = WebJsonHelper
                .webJson(CommandBean.VERSION_QUERY, params);
        BaseActivity baseActivity = ((BaseActivity) mContext);
        baseActivity.showProgress(mContext);
        // The progress indicator is shown before sending, and each callback dismisses it first so
        // it never stays up after a reply or error.
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int totleCount, String head,
                                        JSONObject body) throws JSONException {
                ((BaseActivity) UpdateHelper.this.mContext).dismissProgress();
                // A null body carries no version info, so the only step left is the optional
                // login.
                if (body != null) {
                    showNoticeDialog(UpdateHelper.this.mContext, body, isLogin, null);
                } else {
                    if (isLogin) goSplashLogin(UpdateHelper.this.mContext);
                }
            }

            @Override
            public void onResponse_Error(String code, String msg) {
                ((BaseActivity) UpdateHelper.this.mContext).dismissProgress();
                // 更新失败
                if (isLogin) goSplashLogin(UpdateHelper.this.mContext);
            }
        });
    }

    public void goSplashLogin(Context mContext) {
        // Logs in again with the user name and password held by AccountManager, passing the two
        // flags through unchanged.
        AppUtils.loginFromBackground(AccountManager.getInstance().getUserName(), AccountManager.getInstance().getUserPwd(), mContext, false, true);
    }

    /**
     * Overload for a raw JSON reply; if handler is not null, it receives a message with what, arg1
     * and arg2 all 0 when the update is forced.
     */
    public void showNoticeDialog(final Context mContext, JSONObject body, final boolean isLogin, Handler handler) {
        this.mContext = mContext;
        // 检测版本号
        final String VERID = body.optString("VERID");
        body.optString("VERNAME");
        String VERREMARK = body.optString("VERREMARK");
        body.optString("SYSTEM"); // 系统类型(O:操作系统/A:安卓)
        String FORCEUPT = body.optString("FORCEUPT"); // 是否强制更新(1:强制/0:普通)
        // The URL field is run through Util.stringDeBaseStr before use; the other overload uses
        // its URL as given.
        final String URL = Util.stringDeBaseStr(body.optString("URL"));
        body.optString("SIZE");
        AccountManager.getInstance().isFirstUpdateInVersion(VERID);
        // A dialog is considered only when the update is forced ("1") or the first-update flag for
        // this VERID is still set. Example: FORCEUPT "0" after the user cancelled VERID 12 skips
        // straight to login, because onCancle cleared that flag.
        if (!("1".equals(FORCEUPT) || AccountManager.getInstance().isFirstUpdateInVersion(VERID))) {
            if (isLogin) goSplashLogin(mContext);
            return;
        }
        // Integer.parseInt throws NumberFormatException for a non-numeric VERID. Example: server
        // "15" against installed 14 shows the dialog; "14" goes to login.
        if (!TextUtils.isEmpty(VERID) && (Integer.parseInt(VERID) > BaseApp
                .getVersionCode())) {
            // 发现新版本，提示用户更新
            UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment();
            updateDialogFragment.setVersionInfo(VERREMARK);
            boolean forceUpdate = "1".equals(FORCEUPT);
            updateDialogFragment.setForeceUpdate(forceUpdate);
            // A forced dialog cannot be dismissed by back or an outside tap.
            updateDialogFragment.setCancelable(!forceUpdate);
            if (forceUpdate) {
                if (handler != null) handler.obtainMessage(0,0,0).sendToTarget();
                // While an update is forced, a LoginActivity on top is told setAppUnable.
                if (BaseActivity.GetTopActivity().getClass()!=null&&BaseActivity.GetTopActivity().getClass().getName().equals(LoginActivity.class.getName())){
                    ((LoginActivity)BaseActivity.GetTopActivity()).setAppUnable();
                }
            }
            updateDialogFragment.showDialog(mContext, new UpdateDialogFragment.UpdateListener() {

                @Override
                public void onConfim() {
                    // Confirming only starts the download; no login follows on this path.
                    startDownloadService(URL);
                }

                @Override
                public void onCancle() {
                    // Clears this version's first-update flag so the non-forced gate at the top
                    // skips it next time.
                    AccountManager.getInstance().setFirstUpdateInVersion(VERID,false);
                    AccountManager.getInstance().isFirstUpdateInVersion(VERID);
                    if (isLogin) goSplashLogin(mContext);
                }
            });
        } else {
            if (isLogin) goSplashLogin(mContext);
            return;
        }

    }

    /**
     * Same flow fed from VersionInfo, but without the forced/first-update gate or the
     * LoginActivity step, so a newer non-forced version is offered on every call.
     */
    public void showNoticeDialog(final Context mContext, VersionInfo versionInfo, final boolean isLogin, Handler handler) {
        this.mContext = mContext;
        LogUtil.e("showNoticeDialog==================");
        // 检测版本号
        final String VERID = versionInfo.getVersion_code()+"";
        versionInfo.getVersion_name();
        String VERREMARK = versionInfo.getVersion_desc();
        // The force flag is turned into a string and compared with "1", as in the JSON overload.
        String FORCEUPT = versionInfo.getForce_update()+""; // 是否强制更新(1:强制/0:普通)
        final String URL = versionInfo.getUrl();
        String SIZE = versionInfo.getApp_size()+"";
        AccountManager.getInstance().isFirstUpdateInVersion(VERID);
        if (!TextUtils.isEmpty(VERID) && (Integer.parseInt(VERID) > BaseApp
                .getVersionCode())) {
            LogUtil.e("showNoticeDialog==================");
            // 发现新版本，提示用户更新
            UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment();
            updateDialogFragment.setVersionInfo(VERREMARK);
            boolean forceUpdate = "1".equals(FORCEUPT);
            updateDialogFragment.setForeceUpdate(forceUpdate);
            updateDialogFragment.setCancelable(!forceUpdate);
            if (forceUpdate) {
                if (handler != null) {
                    handler.obtainMessage(0,0,0).sendToTarget();
                }
            }
            updateDialogFragment.showDialog(mContext, new UpdateDialogFragment.UpdateListener() {

                @Override
                public void onConfim() {
                    Log.e("startDownloadService","Clicked Update");
                    startDownloadService(URL);
                }

                @Override
                public void onCancle() {
                    AccountManager.getInstance().setFirstUpdateInVersion(VERID,false);
                    AccountManager.getInstance().isFirstUpdateInVersion(VERID);
                    if (isLogin) goSplashLogin(mContext);
                }
            });
        } else {
            if (isLogin) goSplashLogin(mContext);
            return;
        }

    }

    /**
     * Uses the mContext field, which is the context of the last showNoticeDialog call; the URL
     * travels under the extra key "URL".
     */
    private void  startDownloadService(
                                                  String url) {
        Log.e("startDownloadService","startDownloadService");
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("URL", url);
        mContext.startService(intent);
    }

}
