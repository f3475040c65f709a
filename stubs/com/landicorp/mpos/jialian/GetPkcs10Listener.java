// Stand-in for the Landi mPOS SDK's certification request listener
// (com.landicorp.mpos.jialian.GetPkcs10Listener): the reader's PKCS#10 request, or an error.
package com.landicorp.mpos.jialian;

public interface GetPkcs10Listener {

    void onGetPkcs10Success(String pkcs10);

    void onError(int code, String message);
}
