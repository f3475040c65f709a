/*
 * Handles a Weibo SDK authorization result. A token with a valid session is packed into JSON and
 * posted on the default EventBus as a ThirdLoginEvent for subscribers to pick up. The nested
 * Constants interface holds the redirect URL and the permission scope string.
 */
package com.renvora.thirdLogin;

import android.util.Log;

import com.elrinex.mpos.tools.AppLogger;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WBAuthListener implements WbAuthListener{
    private Oauth2AccessToken accessToken;

    /**
     * Interface fields are implicitly public static final. SCOPE is a single comma-separated
     * permission string built by concatenation.
     */
    public interface Constants {
        /**
         * 微博开放平台中应用的redirect url
         */
        String REDIRECT_URL = "https://s.redirect.example";

        /**
         * 微博Web授权所需权限.
         */
        String SCOPE =
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog,"
                        + "invitation_write";
    }
    //授权成功，发送登录事件
    @Override
    public void onSuccess(Oauth2AccessToken accessToken) {
        // The token is stored even when its session is invalid, but only a valid session posts an
        // event; otherwise nothing is sent.
        this.accessToken = accessToken;
        if (accessToken.isSessionValid()) {

            Log.e("===WeiBo3===","===WeiBo3===");
            JSONObject json = new JSONObject();
            // If a put throws, the exception is logged and the event still carries the fields
            // added before it.
            try {
                json.put("id",accessToken.getUid());
                json.put("expire_in",accessToken.getExpiresTime());
                json.put("access_token",accessToken.getToken());
                json.put("refresh_token",accessToken.getRefreshToken());
            } catch (JSONException e) {
                AppLogger.e(e.toString());
            }
            EventBus.getDefault().post(new ThirdLoginEvent(3, 0, json.toString()));
        }
    }
    @Override
    public void cancel() {

    }

    @Override
    public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

    }
}
