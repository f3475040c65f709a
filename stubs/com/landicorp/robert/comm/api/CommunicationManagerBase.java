// Stand-in for the Landi communication layer's base (com.landicorp.robert.comm.api.CommunicationManagerBase):
// its device search listener.
package com.landicorp.robert.comm.api;

public abstract class CommunicationManagerBase {

    public interface DeviceSearchListener {
        void discoverOneDevice(DeviceInfo deviceInfo);

        void discoverComplete();
    }
}
