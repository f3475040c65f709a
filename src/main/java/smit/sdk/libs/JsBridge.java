/*
 * Connects Java with JavaScript running in a JsWebView. loadBridgePage stores the view, gets the
 * LedIndicator and loads an empty page containing only two asset scripts. registerHandler exposes
 * named Java handlers to that script, and callJsFunction invokes a script handler and forwards its
 * reply. Incoming data goes to the ResultListener; for the Buzzer and SM41LED handlers it is
 * instead turned into fixed result strings or light settings. loadBridgePage must run first,
 * because both other methods use the view it stores.
 */
package smit.sdk.libs;

import android.content.Context;
import android.util.Log;

public class JsBridge {
    private JsWebView webView;
    private String logTag = "JSBridge";

    private LedIndicator indicator = null;
    private int state = 1;
    private int counter = 0;
    private JsBridge.ResultListener callback;

    public interface ResultListener {
        void onResult(String result);
    }

    public void setResultListener(JsBridge.ResultListener callback) {
        this.callback = callback;
    }

    public void loadBridgePage(JsWebView webView, Context context) {
        this.indicator = LedIndicator.getInstance(context);
        this.webView = webView;
        StringBuilder sb = new StringBuilder();
        sb.append("<html>")
                .append("<head>")
                .append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">")
                .append("<script src=\"file:///android_asset/js/file/cryptico.js\"></script>")
                .append("<script src=\"file:///android_asset/js/file/smit-sdk-js-v2.0.7.js\"></script>")
                .append("</head>")
                .append("<body>")
                .append("</body>")
                .append("</html>");

        String content = sb.toString();
        // The asset base URL is what lets the page's file script tags load.
        webView.loadDataWithBaseURL("file:///android_asset", content, "text/html", "utf-8", null);
    }

    /**
     * 注册Java回调函数给JavaScript调用
     */
    public void registerHandler(final String handlerName) {
        webView.registerHandler(handlerName, new JsCallback() {

            @Override
            public void handle(String data, JsResponder jsResponder) {
                Log.d(logTag, "get data from js function：" + data);
                try {
                    // Firmware progress messages are forwarded before any name check, so on the
                    // default path such data reaches the listener twice.
                    if (data.contains("[updateFirmwareLoading]") && data.contains("count")) {
                        callback.onResult(data);
                    }
                    // LOG data is only written to logcat.
                    if (handlerName.equals("LOG")) {
                        Log.d(logTag, "Log： " + data);
                    } else if (handlerName.equals("Buzzer")) {
                        Log.e(logTag, "Buzzer");
                        Log.e(logTag, "data  " + data);
                        // Data must be a decimal integer; anything else throws
                        // NumberFormatException, which the catch below logs.
                        int timeType = Integer.parseInt(data);
                        // Only 0 gives BuzzerShort. Every other code gives BuzzerLong, including
                        // 88 and 146, which only change the log text.
                        if (timeType == 0) {
                            Log.d(logTag, "read card success!");
                            callback.onResult("BuzzerShort");
                        } else if (timeType == 88) {
                            Log.d(logTag, "降级交易!");
                            callback.onResult("BuzzerLong");
                        } else if (timeType == 146) {
                            Log.d(logTag, "刷卡超时!");
                            callback.onResult("BuzzerLong");
                        } else {
                            Log.d(logTag, "刷卡失败!");
                            callback.onResult("BuzzerLong");
                        }
                    } else if (handlerName.equals("SM41LED")) {
                        Log.e(logTag, "SM41LED");
                        Log.e(logTag, "SM41LED  " + data);
                        // Codes 0, 1 and 2 each set a fixed light pattern; any other code changes
                        // nothing.
                        int timeType = Integer.parseInt(data);
                        if (timeType == 0) {
                            Log.d(logTag, "NFC上电成功!");
                            indicator.setLights(false, false, true);
                        } else if (timeType == 1) {
                            Log.d(logTag, "NFC读取卡数据成功!");
                            indicator.setLights(false, true, true);
                        } else if (timeType == 2) {
                            Log.d(logTag, "NFC读取卡数据失败!");
                            indicator.setLights(true, false, false);
                        }
                    } else {
                        // Any other handler name passes the raw data through.
                        if (callback != null) {
                            callback.onResult(data);
                        } else {
                            Log.w(logTag, "callback is null2");
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from parsing or from listener calls stop here and never leave the
                    // handler.
                    Log.e(logTag, "handler " + handlerName + " failed for data: " + data, e);
                }
            }
        });
    }

    /**
     * 调用JavaScript方法进行数据交互
     */
    public void callJsFunction(String functionName, String value) {
        // The reply arrives asynchronously through JsResponder and goes to the same listener as
        // handler data.
        webView.callHandler(functionName, value, new JsResponder() {

            @Override
            public void onResponse(String data) {
                Log.d(logTag, "get data from js function interface：" + data);
                try {
                    if (callback != null) {
                        callback.onResult(data);
                    } else {
                        Log.w(logTag, "callback is null4");
                    }
                } catch (Exception ex) {
                    Log.e(logTag, "function " + functionName + " failed for data: " + data, ex);
                }
            }
        });
    }
}
