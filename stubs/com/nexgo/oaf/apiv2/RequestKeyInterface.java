// Stand-in for the Nexgo OAF SDK's key requests (com.nexgo.oaf.apiv2.RequestKeyInterface); the
// reader answers through CallBackKeyInterface.
package com.nexgo.oaf.apiv2;

import com.nexgo.oaf.key.WorkingKeys;

public interface RequestKeyInterface {

    /**
     * A master key for slot index, encrypted under the reader's public key.
     */
    void requestUpdateMasterKey(int index, int mode, byte[] key);

    /**
     * A master key for slot index, encrypted under the master key in slot underIndex, with its check
     * value.
     */
    void requestUpdateEncMasterKey(int index, int underIndex, int arg3, int arg4, byte[] key, byte[] checkValue);

    /**
     * count working keys, encrypted under the master key in slot masterIndex.
     */
    void requestUpdateWorkingKey(int masterIndex, int count, WorkingKeys.WorkingKey[] keys);

    /**
     * mode 1: read the reader's public key; mode 0: keep the platform's public key given.
     */
    void requestSetPKCertificate(int mode, byte[] data);

    void requestPbocSetAID(int mode, byte[] aid);

    void requestPbocSetPublicKey(int mode, byte[] publicKey);
}
