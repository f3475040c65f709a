package com.renvora.information.password.action;

/**
 * 操作监听器
 *
 */
public interface OnActionListener {
    /**
     * 处理结果
     *
     * @param result ActionResult
     */
    void setActionResult(ActionResult result);
}
