/*
 * Carries the answer to one call back to whoever made it.
 */
package smit.sdk.libs;

/**
 * 一次调用的应答。
 */
public interface JsResponder {

    void onResponse(String data);
}
