// Stand-in for the credit-data collection SDK (com.moxie.client.manager): handed to the callbacks to
// close the SDK's own screens. The stand-in shows none, so there is nothing to close.
package com.moxie.client.manager;

public class MoxieContext {

    MoxieContext() {
    }

    public void finish() {
    }
}
