/*
 * Starts third-party sign-in through the WeChat, QQ, Alipay and Weibo SDKs and turns each
 * successful authorization into a ThirdLoginRequest for the subclass. onCreate creates the WeChat
 * and QQ API objects and registers with EventBus, and the login methods then start each SDK flow.
 * QQ and Weibo results come back through onActivityResult. wxLoginAuthSucc receives
 * ThirdLoginEvent posts on the main thread and maps login types 0 to 3 onto the four providers.
 * getAppId and the request builder share the same type strings, and the subclass gets the finished
 * request in onReceiveThirdRespone.
 */
package com.renvora.thirdLogin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.prisator.feishua.wxpay.WXPayActivity;
import com.renvora.base.BaseActivity;
import com.renvora.thirdLogin.bean.ThirdLoginRequest;
import com.renvora.view.CustomDialog;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseThirdLoginActivity extends BaseActivity {
    /**
     * Created in init during onCreate and read by checkWechat and loginWechat, so it is null
     * before onCreate has run.
     */
    IWXAPI api;
    Tencent tencent;
    /**
     * Only assigned in loginWeiBo, so it stays null until a Weibo login starts; onActivityResult
     * checks for that.
     */
    SsoHandler ssoHandler;

    /**
     * These final fields are initialized with literals, which makes them compile-time constants
     * and lets getAppId use them as switch case labels; they are also sent as THIRD_APP_TYPE.
     */
    private final String THIRD_TYPE_WEIXIN = "weixin";
    private final String THIRD_TYPE_ALIPAY = "alipay";
    private final String THIRD_TYPE_WEIBO = "weibo";
    private final String THIRD_TYPE_QQ = "qq";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // The last argument turns off the SDK's signature check when the API object is created.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // EventBus throws if the same subscriber registers twice, so the check guards against init
        // running again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops ThirdLoginEvent posts from reaching a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 微信登录
     */
    public void loginWechat() {
        // When WeChat is missing or unsupported, checkWechat has already shown its dialog, so this
        // only stops the request.
        if (!checkWechat()) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // The auth result is not returned here; events with login type 0 are handled by
        // wxLoginAuthSucc.
        api.sendReq(req);
    }

    /**
     * QQ登录
     */
    public void loginQQ() {
        // The QQ result also arrives through onActivityResult, which hands it to a new
        // QQAuthListener.
        tencent.login(this, "all", new QQAuthListener());
    }

    /**
     * 支付宝登录
     */
    public void loginAli() {
        AliAuthUtils aliAuthUtils = new AliAuthUtils(this);
        aliAuthUtils.authV2();
    }

    /**
     * 微博登录
     */
    public void loginWeiBo() {
        // 创建微博实例
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "https://redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // Kept in a field so onActivityResult can forward the SSO callback to the same handler
        // that started authorize.
        ssoHandler = new SsoHandler(BaseThirdLoginActivity.this);
        ssoHandler.authorize(new WBAuthListener());
    }

    /**
     * 检测是否安装微信，以及支持微信支付API
     */
    private boolean checkWechat() {
        boolean result = true;
        // 判断是否安装微信客户端
        boolean open_WX = api != null && api.isWXAppInstalled() && api.isWXAppSupportAPI();
        if (open_WX) {
            result = true;
        } else {
            result = false;
            // 未安装微信客户端，提示用户
            CustomDialog.Builder builder = new CustomDialog.Builder(BaseThirdLoginActivity.this);
            builder.setTitle("提示");
            builder.setMessage("您的手机不支持微信，可能是因为没有安装微信客户端。");
            // The dialog is not cancelable, so this button is the only way to close it; it removes
            // WXPayActivity by its simple class name before dismissing.
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RemoveActivity(WXPayActivity.class.getSimpleName());
                            dialog.dismiss();

                        }

                    });
            CustomDialog build = builder.create();
            build.setCancelable(false);
            build.show();
        }
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLoginAuthSucc(ThirdLoginEvent response) {
        if (response == null) {
            return;
        }
        // Any nonzero result is dropped without calling the subclass.
        if (response.getResult() == 0) {
            ThirdLoginRequest request = null;
            // Example: result 0, login type 1 and code "abc" build TYPE "1", THIRD_APP_TYPE "qq",
            // THIRD_APP_ID from getAppId("qq"), CODE "abc" and PRODUCE "LSP".
            switch (response.getLoginType()) {
                case 0:
                    //微信登录成功
                    String weixinCode = response.getCode();
                    request = new ThirdLoginRequest();
                    request.setTYPE("1");
                    request.setTHIRD_APP_ID(getAppId(THIRD_TYPE_WEIXIN));
                    request.setTHIRD_APP_TYPE(THIRD_TYPE_WEIXIN);
                    request.setCODE(weixinCode);
                    request.setPRODUCE("LSP");
                    break;
                case 1:
                    //QQ登录成功
                    String qqCode = response.getCode();
                    request = new ThirdLoginRequest();
                    request.setTYPE("1");
                    request.setTHIRD_APP_ID(getAppId(THIRD_TYPE_QQ));
                    request.setTHIRD_APP_TYPE(THIRD_TYPE_QQ);
                    request.setCODE(qqCode);
                    request.setPRODUCE("LSP");
                    break;
                case 2:
                    // 支付宝成功
                    String aliCode = response.getCode();
                    request = new ThirdLoginRequest();
                    request.setTYPE("1");
                    request.setTHIRD_APP_ID(getAppId(THIRD_TYPE_ALIPAY));
                    request.setTHIRD_APP_TYPE(THIRD_TYPE_ALIPAY);
                    request.setCODE(aliCode);
                    request.setPRODUCE("LSP");
                    break;
                case 3:
                    // 微博成功
                    String weiboCode = response.getCode();
                    request = new ThirdLoginRequest();
                    request.setTYPE("1");
                    request.setTHIRD_APP_ID(getAppId(THIRD_TYPE_WEIBO));
                    request.setTHIRD_APP_TYPE(THIRD_TYPE_WEIBO);
                    request.setCODE(weiboCode);
                    request.setPRODUCE("LSP");
                    break;
                // An unknown login type leaves request null, and that null is still passed to
                // onReceiveThirdRespone.
                default:
                    break;
            }
            onReceiveThirdRespone(request);
        }
    }

    /**
     * 获取app id
     */
    public String getAppId(String thirdType) {
        String appId = null;
        // A type outside the four constants returns null, and a null argument throws
        // NullPointerException from the string switch.
        switch (thirdType) {
            case THIRD_TYPE_WEIXIN:
                appId = "YOUR_WEIXIN_APP_ID";
                break;
            case THIRD_TYPE_ALIPAY:
                appId = "YOUR_ALIPAY_APP_ID";
                break;
            case THIRD_TYPE_WEIBO:
                appId = "YOUR_WEIBO_APP_KEY";
                break;
            case THIRD_TYPE_QQ:
                appId = "YOUR_QQ_APP_ID";
                break;
        }
        return appId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than these two are ignored here after super has handled them.
        switch (requestCode) {
            // QQ登录回调
            case 11101: {
                Tencent.onActivityResultData(requestCode, resultCode, data, new QQAuthListener());
                break;
            }
            // 微博SSO回调
            case 32973: {
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
                break;
            }
        }
    }

    /**
     * 第三方登录回调处理
     * @param request
     */
    public abstract void onReceiveThirdRespone(ThirdLoginRequest request);

}
