// Stand-in for the QQ Connect open SDK (com.tencent.tauth): the callbacks of a sign-in or share.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
