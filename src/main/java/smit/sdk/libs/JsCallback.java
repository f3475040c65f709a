package smit.sdk.libs;

/**
 * Java 端注册给 JavaScript 调用的处理函数：data 为页面传来的数据，responder 把应答送回页面。
 */
public interface JsCallback {

    void handle(String data, JsResponder responder);
}
