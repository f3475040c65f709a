// Stand-in for the Nexgo OAF SDK's device requests (com.nexgo.oaf.apiv2.RequestDeviceInterface);
// the reader answers through CallBackDeviceInterface.
package com.nexgo.oaf.apiv2;

import com.nexgo.oaf.device.MultiLineAttributes;

public interface RequestDeviceInterface {

    void requestDeviceInfo();

    void onRequestBatteryState();

    void onShowMultiLine(MultiLineAttributes attributes);

    void onUpdateCore(String path, int type);

    void onUpdatePosAppAndFirmware(String path);
}
