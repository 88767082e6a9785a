/*
 * Bind-phone result from XxAPI.bindPhone; success always carries ret 1 and the server's message.
 */
package com.zennolio.gamesdk.callback;

public interface BindPhoneCallBack {
    void bindPhoneSucc(int code, String msg);

    void bindPhoneError(int code, String msg);
}
