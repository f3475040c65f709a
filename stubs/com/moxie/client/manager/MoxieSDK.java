// Stand-in for the credit-data collection SDK (com.moxie.client.manager): its entry point. The
// collection service is not part of this build: start() shows no screen and ends the task at once
// as cancelled by the user (code -1) through MoxieCallBack.callback.
package com.moxie.client.manager;

import android.app.Activity;
import android.app.Application;

import com.moxie.client.model.MxParam;

public class MoxieSDK {

    private static final int CODE_CANCELLED = -1;
    private static MoxieSDK sInstance;

    private Application mApplication;

    private MoxieSDK() {
    }

    public static synchronized MoxieSDK getInstance() {
        if (sInstance == null) {
            sInstance = new MoxieSDK();
        }
        return sInstance;
    }

    public static void init(Application application) {
        getInstance().mApplication = application;
    }

    public void start(Activity activity, MxParam param, MoxieCallBack callBack) {
        callBack.callback(new MoxieContext(), new MoxieCallBackData(CODE_CANCELLED, null, null, false));
    }
}
