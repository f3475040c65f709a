// Stand-in for the Nexgo OAF SDK's peripheral requests
// (com.nexgo.oaf.apiv2.RequestPeripheralInterface); the reader answers through
// CallBackPeripheralInterface.
package com.nexgo.oaf.apiv2;

public interface RequestPeripheralInterface {

    /**
     * PIN entry on the reader's keypad for the card number given (ASCII digits); timeout in seconds.
     */
    void requestAppointInputPIN(int timeout, int arg2, int arg3, int arg4, int arg5, byte[] cardNumber);
}
