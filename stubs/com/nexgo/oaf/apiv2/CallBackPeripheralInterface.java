// Stand-in for the Nexgo OAF SDK's peripheral callbacks
// (com.nexgo.oaf.apiv2.CallBackPeripheralInterface).
package com.nexgo.oaf.apiv2;

import com.nexgo.oaf.peripheral.ResultInputAmount;
import com.nexgo.oaf.peripheral.ResultInputPIN;

public interface CallBackPeripheralInterface {

    void onReceiveAppointInputPIN(ResultInputPIN result);

    void onReceiveAppointInputAmount(ResultInputAmount result);
}
