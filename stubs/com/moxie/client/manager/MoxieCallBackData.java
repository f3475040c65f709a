// Stand-in for the credit-data collection SDK (com.moxie.client.manager): the outcome of a
// collection task as passed to MoxieCallBack.callback. Codes as the app reads them: 1 collected,
// 2 still running, -1 cancelled by the user, 0 and -2..-4 failed.
package com.moxie.client.manager;

public class MoxieCallBackData {

    private final int code;
    private final String taskId;
    private final String account;
    private final boolean loginDone;

    MoxieCallBackData(int code, String taskId, String account, boolean loginDone) {
        this.code = code;
        this.taskId = taskId;
        this.account = account;
        this.loginDone = loginDone;
    }

    public int getCode() {
        return code;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getAccount() {
        return account;
    }

    public boolean isLoginDone() {
        return loginDone;
    }

    @Override
    public String toString() {
        return "MoxieCallBackData{code=" + code + ", taskId=" + taskId + ", account=" + account
                + ", loginDone=" + loginDone + "}";
    }
}
