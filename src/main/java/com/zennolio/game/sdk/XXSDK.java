/*
 * Process-wide holder for the logged-in XxUser: login stores it, logout sets it back to null, and
 * pay and the input dialogs read it.
 */
package com.zennolio.game.sdk;

import com.zennolio.game.sdk.verify.XxUser;

/**
 * 当前登录的用户
 */
public class XXSDK {
    private static final XXSDK instance = new XXSDK();
    private XxUser user;

    public static XXSDK getInstance() {
        return instance;
    }

    public XxUser getUser() {
        return user;
    }

    public void setUser(XxUser user) {
        this.user = user;
    }
}
