// Stand-in for the QQ Connect open SDK (com.tencent.tauth): the error passed to
// IUiListener.onError. This stand-in never reports one.
package com.tencent.tauth;

public class UiError {
}
