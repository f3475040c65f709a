// Stand-in for the Nexgo OAF SDK's card requests (com.nexgo.oaf.apiv2.RequestCardInterface); the
// reader answers through CallBackCardInterface.
package com.nexgo.oaf.apiv2;

import com.nexgo.oaf.card.PbocQPBOCProcessAttribute;
import com.nexgo.oaf.card.StartPbocOptionAttribute;

public interface RequestCardInterface {

    void requestReset();

    /**
     * cardTypes: bit mask of the ways a card is accepted (1 swipe, 2 insert, 4 tap); timeout in
     * seconds.
     */
    void requestCheckCard(int cardTypes, int timeout, int arg3, int arg4);

    void requestCheckCard(int cardTypes, int timeout, int arg3, int arg4, byte[] randomData);

    void requestCloseCheckCard(int arg);

    void requestPowerOnIcc(int slot, int arg2, int arg3);

    void requestSendApdu(int slot, byte[] apdu, int length);

    void requestPbocStartOption(StartPbocOptionAttribute attribute);

    void requestPbocStartQPBOCOption(PbocQPBOCProcessAttribute attribute);

    void requestPbocSecondAuthorize(byte[] data);

    void requestPbocEndOption(int arg);

    void requestCalculationMAC(int arg1, int arg2, int arg3, byte[] data);

    void onSetConfirmCardNoResponse(boolean confirmed);

    void onCardHolderInputPinResult(boolean entered, boolean noPin);
}
