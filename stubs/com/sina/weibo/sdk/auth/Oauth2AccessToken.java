// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.auth): the token of a sign-in. This stand-in
// never signs in, so it hands out none.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {

    private String uid;
    private String token;
    private String refreshToken;
    private long expiresTime;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * When the token expires, in milliseconds since 1970.
     */
    public long getExpiresTime() {
        return expiresTime;
    }

    /**
     * True while there is a token and it has not expired.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }
}
