// Stand-in for the Landi mPOS SDK's MAC listener (com.landicorp.mpos.jialian.CalcMacListener_JLP):
// the MAC and the reader's signature, or an error.
package com.landicorp.mpos.jialian;

public interface CalcMacListener_JLP {

    void onCalMacSuccess(String mac, String signature);

    void onError(int code, String message);
}
