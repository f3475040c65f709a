// Stand-in for the Nexgo OAF SDK's device callbacks (com.nexgo.oaf.apiv2.CallBackDeviceInterface).
package com.nexgo.oaf.apiv2;

import com.nexgo.oaf.device.DateTime;
import com.nexgo.oaf.device.DeviceInfo;
import com.nexgo.oaf.device.UpdateProgress;

public interface CallBackDeviceInterface {

    void onReceiveDeviceInfo(DeviceInfo deviceInfo);

    void onReceiveProcess(UpdateProgress progress);

    void onReceivePosDataAndTime(DateTime dateTime);

    void onReceiveBatteryState(int result);

    void onReceiveGetSn(String sn, String manufacturer);

    void onReceiveSetSn(int result);

    void onReceiveSetDefaultDisplay(int result);

    void onReceiveShowMultiLine(boolean result);

    void onReceiveUpdateCore(int result);

    void onReceiveUpdatePosAppAndFirmware(int result);

    void onReceiveDownLoadFile(int result);

    void onReceviePrintInit();

    void onReceiveStartPrint(int result);

    void onReceivePrintState(int state);

    void onReceivePrintWriteContent(int result);

    void onReceivePrintSetConcentration(int result);

    void onReceivePrintSetSpacingOfLine(int result);

    void onReceivePrintMovingPaper();

    void onReceiveSetWriteTextContent(int result);

    void onReceiveSetWriteBitmapContent(int result);

    void onReceiveCardHolderInputPin(boolean result, int status);

    void onPinPress(byte key);
}
