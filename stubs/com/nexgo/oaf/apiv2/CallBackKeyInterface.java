// Stand-in for the Nexgo OAF SDK's key callbacks (com.nexgo.oaf.apiv2.CallBackKeyInterface).
package com.nexgo.oaf.apiv2;

import com.nexgo.oaf.key.CheckKeyResult;
import com.nexgo.oaf.key.DeviceTwentyOne;
import com.nexgo.oaf.key.Result1LLVar;

public interface CallBackKeyInterface {

    void onReceiveUpdateMasterKey(int result);

    void onReceiveUpdateWorkingKey(int result);

    void onReceiveUpdatePrivateKey(int result);

    void onReceiveLoadEncryptMKey(int result);

    void onReceiveCheckMAC(int result);

    void onReceiveSetMac(byte[] mac);

    void onReceiveDesByTmsKey(byte[] data);

    void onReceiveDataEncryptionAndDecrypt(Result1LLVar result);

    void onReceiveSetPKCertificate(Result1LLVar result);

    void onReceivePbocSetAID(Result1LLVar result);

    void onReceivePbocSetPublicKey(Result1LLVar result);

    void onReceiveCheckKeyResult(CheckKeyResult result);

    void onReceiveTwentyOneInfo(DeviceTwentyOne info);
}
