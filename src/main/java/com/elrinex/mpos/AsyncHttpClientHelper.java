package com.elrinex.mpos;

import android.content.Context;

import com.elrinex.mpos.tools.Constants;

/**
 * The app's HTTP client holder from before Volley: one per process, with its server root and
 * timeout, and the addresses of the H5 pages it served. Requests now go through VolleyHelper.
 */
public class AsyncHttpClientHelper {
    private static final String H5_ROOT = Constants.SERVER_ROOT + "/h5/";

    public static final String creditCardSupportUrl = H5_ROOT + "credit_card_support.html";
    public static final String commonCardInstrutionUrl = H5_ROOT + "common_card_instruction.html";
    public static final String CashOut_and_realnameUrl = H5_ROOT + "cashout_and_realname.html";
    public static final String MimerConsumInstrutionUrl = H5_ROOT + "mimer_consum_instruction.html";

    /** Seconds. */
    private static final int DEFAULT_TIMEOUT = 20;

    private static AsyncHttpClientHelper asyncHttpClientHelper;
    private static String rootUrl = Constants.SERVER_ROOT + "/";

    private int timeout = DEFAULT_TIMEOUT;

    public static synchronized AsyncHttpClientHelper getInstance(Context context) {
        if (asyncHttpClientHelper == null) {
            asyncHttpClientHelper = new AsyncHttpClientHelper();
        }
        return asyncHttpClientHelper;
    }

    public static void setInitUrl(String url) {
        rootUrl = url;
    }

    /**
     * @param timeout 超时时间，单位秒
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
