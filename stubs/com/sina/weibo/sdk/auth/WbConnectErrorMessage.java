// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.auth): the error passed to
// WbAuthListener.onFailure. This stand-in never reports one.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
