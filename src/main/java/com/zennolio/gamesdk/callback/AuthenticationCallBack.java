/*
 * Real-name result from forceVerify; errors carry -1 with no login or a failed request, and 0 on
 * cancel.
 */
package com.zennolio.gamesdk.callback;

public interface AuthenticationCallBack {
    void realNameAuthenticatSucc(int code, String msg);

    void realNameAuthenticatError(int code, String msg);
}
