package com.renvora.information.password.action;

/**
 * 操作结果
 *
 */
public class ActionResult {
    /**
     * 处理成功
     */
    public static final int SUCC = 0;
    /**
     * 处理失败
     */
    public static final int ERR_FAIL = -1;
    /**
     * 取消
     */
    public static final int ERR_CANCEL = -2;
    /**
     * 超时
     */
    public static final int ERR_TIMEOUT = -3;
    /**
     * 动作
     */
    private Action<?> action;

    /**
     * 返回码
     */
    private int ret;

    /**
     * 返回数据
     */
    private Object data;

    /**
     * 根据操作结果构造ActionResult
     *
     * @param action 动作
     * @param ret    返回码
     * @param data   结果数据
     */
    public ActionResult(Action<?> action, int ret, Object data) {
        // Nothing is checked here: action and data may be null, and ret is stored as given even if
        // it matches none of the constants above.
        this.action = action;
        this.ret = ret;
        this.data = data;
    }

    /**
     * 获得返回码
     *
     * @return 错误码（成功为0）
     */
    public int getRet() {
        // SUCC is 0 and every listed failure code is negative.
        return this.ret;
    }

    /**
     * 获得返回数据
     *
     * @return 结果数据
     */
    public Object getData() {
        return this.data;
    }

    /**
     * 获得动作
     *
     * @return Action
     */
    public Action<?> getAction() {
        return this.action;
    }
}
