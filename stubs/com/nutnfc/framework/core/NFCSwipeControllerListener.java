// Stand-in for the NutNFC SDK's listener (com.nutnfc.framework.core.NFCSwipeControllerListener):
// a bank card found (the PIN is asked for next), the bank card's data once the PIN is in (a
// Hashtable: account, track2, icnumber, dcdata), a transit card found, or an error message.
package com.nutnfc.framework.core;

import com.nutnfc.card.bean.Card;

public interface NFCSwipeControllerListener {

    void onResultBankNoInputPwd(Card card);

    void onResultBankWithInputPwd(Object result);

    void onResultTraficInfo(Card card);

    void getReturnErrorMessage(String message);
}
