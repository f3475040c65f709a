/*
 * Gives business screens one base that accepts every callback of the card reader SDK's device,
 * card and peripheral interfaces, each with an empty body. A subclass can be handed over as all
 * three listener types at once and override only the events it waits for. Any callback it does not
 * override is dropped silently. No state is kept here, and the lifecycle methods only call up to
 * the superclass.
 */
package com.renvora.businessdeal;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.nexgo.oaf.apiv2.CallBackCardInterface;
import com.nexgo.oaf.apiv2.CallBackDeviceInterface;
import com.nexgo.oaf.apiv2.CallBackPeripheralInterface;
import com.nexgo.oaf.card.ApduResult;
import com.nexgo.oaf.card.MagCardInfo;
import com.nexgo.oaf.card.PowerOnICCardBean;
import com.nexgo.oaf.card.ResultCalculationMAC;
import com.nexgo.oaf.device.DateTime;
import com.nexgo.oaf.device.DeviceInfo;
import com.nexgo.oaf.device.UpdateProgress;
import com.nexgo.oaf.peripheral.ResultInputAmount;
import com.nexgo.oaf.peripheral.ResultInputPIN;
import com.renvora.base.BaseActivity;

import java.util.List;

public class BaseBusinessActivity extends BaseActivity implements CallBackDeviceInterface, CallBackCardInterface,
        CallBackPeripheralInterface {

    /**
     * This two-argument onCreate is the persistable variant. Android calls it only for activities
     * declared with a persistable mode; ordinary launches go through the one-argument onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The device callbacks for information, update progress, serial number, display, terminal
     * setup, clock, file download and updates all do nothing here.
     */
    @Override
    public void onReceiveDeviceInfo(DeviceInfo deviceInfo) {}

    @Override
    public void onReceiveProcess(UpdateProgress progress) {

    }

    @Override
    public void onReceiveSetSn(int result) {

    }

    @Override
    public void onReceiveGetSn(String sn, String extra) {

    }

    @Override
    public void onReceiveSetDefaultDisplay(int result) {

    }

    @Override
    public void onReceiveSetPosTerminal(int result) {

    }

    @Override
    public void onReceivePosDataAndTime(DateTime dateTime) {

    }

    @Override
    public void onReceiveDownLoadFile(int result) {

    }

    /**
     * The printer callbacks start here. A subclass that prints has to override the ones it waits
     * on, because these defaults react to nothing.
     */
    @Override
    public void onReceiveStartPrint(int result) {

    }

    @Override
    public void onReceviePrintInit() {

    }

    @Override
    public void onReceivePrintState(int state) {

    }

    @Override
    public void onReceivePrintWriteContent(int result) {

    }

    @Override
    public void onReceivePrintSetConcentration(int result) {

    }

    @Override
    public void onReceivePrintSetSpacingOfLine(int result) {

    }

    @Override
    public void onReceiveUpdatePosAppAndFirmware(int result) {

    }

    @Override
    public void onReceiveUpdateCore(int result) {

    }

    @Override
    public void onReceivePrintMovingPaper() {

    }

    /**
     * Card-flow prompts such as application choice, card number confirmation, PIN entry and
     * certificate checks are ignored by default. A subclass that runs a card transaction must
     * override them to react.
     */
    @Override
    public void onSelApp(List<String> appList, boolean isFirstSelect) {

    }

    @Override
    public void onConfirmCardNo(String cardNo) {

    }

    @Override
    public void onCardHolderInputPin(boolean isOnlinePin, int offlinePinTryCount) {

    }

    @Override
    public void onCertVerify(String certType, String certNo) {

    }

    /**
     * The raw byte payloads for IC state and the PBOC steps arrive here unparsed; no default
     * decodes them.
     */
    @Override
    public void onReceiveIccState(byte[] state) {

    }

    @Override
    public void onReceivePower(PowerOnICCardBean powerOnBean) {

    }

    @Override
    public void onReceiveSendApdu(ApduResult apduResult) {

    }

    @Override
    public void onReceivePbocStartOption(byte[] data) {

    }

    @Override
    public void onReceivePbocSecondAuthorize(byte[] data) {

    }

    @Override
    public void onReceivePbocStartQPBOCOption(byte[] data) {

    }

    @Override
    public void onReceiveCheckCard(MagCardInfo cardInfo) {

    }

    @Override
    public void onReceiveCloseCheckCard(int result) {

    }

    @Override
    public void onReceiveCalculationMAC(ResultCalculationMAC macResult) {

    }

    @Override
    public void onReceiveBatteryState(int state) {

    }

    @Override
    public void onReceiveReset() {

    }

    /**
     * The peripheral callbacks for amount entry, multi-line display, PIN entry and key presses are
     * all ignored by default.
     */
    @Override
    public void onReceiveAppointInputAmount(ResultInputAmount inputAmount) {

    }

    @Override
    public void onReceiveShowMultiLine(boolean success) {

    }

    @Override
    public void onReceiveAppointInputPIN(ResultInputPIN inputPin) {

    }

    @Override
    public void onReceiveCardHolderInputPin(boolean isOnlinePin, int offlinePinTryCount) {

    }

    @Override
    public void onInputKey(byte key) {

    }

    @Override
    public void onPinPress(byte key) {

    }

    @Override
    public void onReceiveSetWriteBitmapContent(int result) {

    }

    @Override
    public void onReceiveSetWriteTextContent(int result) {

    }


}
