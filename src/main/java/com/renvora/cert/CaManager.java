package com.renvora.cert;

import android.app.Activity;
import android.os.Handler;

import com.elrinex.mpos.AsyncHttpClientHelper;

/**
 * PinCaManager as the screens without their own HTTP client use it: the client is the app's
 * shared one, everything else is done by PinCaManager.
 */
public class CaManager {

    private final PinCaManager pinCaManager;

    private CaManager(PinCaManager pinCaManager) {
        this.pinCaManager = pinCaManager;
    }

    public static CaManager getInstance(Activity activity, Handler handler) {
        return new CaManager(PinCaManager.getInstance(activity, AsyncHttpClientHelper.getInstance(activity.getApplicationContext()), handler));
    }

    public CertBean signData(String orgData, String attr) {
        return pinCaManager.signData(orgData, attr);
    }

    public void checkCAMSG(String msg) {
        pinCaManager.checkCAMSG(msg);
    }
}
