/*
 * Game-side listener that XxAPI stores in initSDK and sends every later result to, so initSDK must
 * run first.
 */
package com.zennolio.game.sdk;

import com.zennolio.game.sdk.verify.XxUser;

/**
 * SDK 结果：登出 8；支付 10 成功、11 失败、33 取消
 */
public interface XxSDKCallBack {
    void onInitResult(int flag);

    void onLoginResult(XxUser user, boolean success);

    void onLogoutResult(int code);

    void onPayResult(int code);

    void onExitResult(boolean isSuccess);
}
