package com.renvora.thirdLogin.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * Reads the map the Alipay AuthTask.authV2 call returns. resultStatus is taken as it is; its
 * "result" entry is a list of key=value pairs joined by '&', from which result_code and auth_code
 * are picked. Authorization succeeded when resultStatus is "9000" and result_code is "200".
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets whether a value wrapped in double quotes, such as "200", loses them
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // A cancelled or failed authorization carries no result pairs.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int separator = pair.indexOf('=');
            if (separator < 0) {
                continue;
            }
            String key = pair.substring(0, separator);
            String value = pair.substring(separator + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    private String removeBrackets(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
