// Stand-in for the Nexgo OAF SDK's card callbacks (com.nexgo.oaf.apiv2.CallBackCardInterface).
package com.nexgo.oaf.apiv2;

import com.nexgo.oaf.card.ApduResult;
import com.nexgo.oaf.card.MagCardInfo;
import com.nexgo.oaf.card.PowerOnICCardBean;
import com.nexgo.oaf.card.ResultCalculationMAC;

import java.util.List;

public interface CallBackCardInterface {

    void onReceiveReset();

    void onReceiveIccState(byte[] data);

    void onReceivePower(PowerOnICCardBean bean);

    void onReceiveSendApdu(ApduResult apduResult);

    void onReceiveCheckCard(MagCardInfo magCardInfo);

    void onReceiveCloseCheckCard(int result);

    void onReceiveCalculationMAC(ResultCalculationMAC result);

    void onReceivePbocStartOption(byte[] data);

    void onReceivePbocStartQPBOCOption(byte[] data);

    void onReceivePbocSecondAuthorize(byte[] data);

    void onReceiveSetPosTerminal(int result);

    void onCertVerify(String certSerialNo, String data);

    void onSelApp(List<String> appLabels, boolean firstOrLast);

    void onConfirmCardNo(String maskedPan);

    void onCardHolderInputPin(boolean isOnlinePin, int tries);

    void onInputKey(byte key);
}
