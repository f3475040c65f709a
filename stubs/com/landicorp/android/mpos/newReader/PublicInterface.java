// Stand-in for the Landi mPOS SDK's listener and constant container
// (com.landicorp.android.mpos.newReader.PublicInterface).
package com.landicorp.android.mpos.newReader;

public interface PublicInterface {

    enum KeyType {
        PIN_KEY, MAC_KEY, TDK_KEY
    }

    enum TradeType {
        GOODS_AND_SERVER
    }

    interface ConnectDeviceListener {
        void connectSuccess();

        void connectFailed(String message);

        void deviceDisconnect();
    }

    interface UpdateFirmwareListener {
        void onUpdateFirmwarePercent(int percent);

        void onUpdateFirmwareSuccess();

        void onUpdateFirmwareFailed(String message);
    }

    /**
     * A card read: notifyReadCard (present the card), notifyInputPin (PIN on the keypad), then
     * readCardSuccess, or one of the failures.
     */
    interface ReadCardListener {
        void readCardSuccess(MposCardInfo info);

        void requestInputPin(MposCardInfo info);

        void emvSecondIssuanceSuccess(MposCardInfo info);

        void emvSecondIssuanceFail(MposCardInfo info);

        void cancelInputPin();

        void cancelReadCard();

        void failReadCard();

        void failReadPin();

        void insertICcard();

        void notifyInputPin();

        void notifyInsertCard();

        void notifyReadCard();

        void notifyReadCardAndLowPower();

        void operaTimeOut();

        void reswipeCard();
    }
}
