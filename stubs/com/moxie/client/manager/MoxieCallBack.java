// Stand-in for the credit-data collection SDK (com.moxie.client.manager): the app's callbacks for a
// collection task.
package com.moxie.client.manager;

public abstract class MoxieCallBack {

    public MoxieCallBack() {
    }

    /**
     * The task's outcome. Returns true when the app has handled it.
     */
    public abstract boolean callback(MoxieContext context, MoxieCallBackData data);

    /**
     * An error inside the SDK. Returns true when the app has handled it; by default it has not.
     */
    public boolean onError(MoxieContext context, int errorCode, Throwable exception) {
        return false;
    }
}
