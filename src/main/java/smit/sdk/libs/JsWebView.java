/*
 * Joins a page and Java in both directions over one WebView. A page call arrives at Bridge.call,
 * which posts the handler lookup and the handler run to the main looper. The reply goes back by
 * evaluating window.onNativeResponse with the handler name and the reply as quoted JSON strings.
 * callHandler goes the other way: it builds functionName(quoted value), evaluates it and decodes
 * the JSON result for its responder.
 */
package smit.sdk.libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

/**
 * 带 Java/JavaScript 双向调用的 WebView。
 * 页面调用 Java：window.SmitBridge.call(handlerName, data)，由 registerHandler 注册的处理函数在主线程处理，
 * 其应答经 window.onNativeResponse(handlerName, data) 送回页面。
 * Java 调用页面：callHandler(functionName, value, responder) 以字符串参数调用页面函数，返回值交给 responder。
 */
public class JsWebView extends WebView {

    private static final String BRIDGE_NAME = "SmitBridge";

    private final Map<String, JsCallback> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsWebView(Context context) {
        super(context);
        init();
    }

    public JsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * 注册供页面调用的处理函数
     */
    public void registerHandler(String handlerName, JsCallback handler) {
        // registerHandler may run on any thread while the posted bridge runnable reads the map, so
        // both lock it; registering a name again replaces the earlier handler.
        synchronized (handlers) {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * 调用页面函数 functionName(value)，返回值交给 responder
     */
    public void callHandler(String functionName, String value, final JsResponder responder) {
        // JSONObject.quote escapes and wraps the value, so a value of a"b gives fn("a\"b"), while
        // functionName goes in unquoted.
        String script = functionName + "(" + JSONObject.quote(value) + ")";
        evaluateJavascript(script, result -> {
            if (responder != null) {
                responder.onResponse(decode(result));
            }
        });
    }

    /**
     * evaluateJavascript 的结果是 JSON 形式，字符串去掉引号，null 为 null
     */
    private static String decode(String json) {
        if (json == null) {
            return null;
        }
        try {
            // A JSON string result such as "ok" with its quotes comes back as ok, and a number as
            // its digits. JSON null becomes Java null, and text that does not parse is returned as
            // it came.
            Object value = new JSONTokener(json).nextValue();
            return value == JSONObject.NULL ? null : value.toString();
        } catch (JSONException e) {
            return json;
        }
    }

    private class Bridge {
        @JavascriptInterface
        public void call(final String handlerName, final String data) {
            mainHandler.post(() -> {
                JsCallback handler;
                synchronized (handlers) {
                    handler = handlers.get(handlerName);
                }
                // A call for a name with no handler is dropped, and the page gets no reply.
                if (handler == null) {
                    return;
                }
                handler.handle(data, reply -> evaluateJavascript("window.onNativeResponse && window.onNativeResponse("
                        + JSONObject.quote(handlerName) + "," + JSONObject.quote(reply) + ")", null));
            });
        }
    }
}
