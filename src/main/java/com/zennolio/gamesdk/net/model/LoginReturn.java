/*
 * Carries the login result. A missing sm_s object leaves getSm_s() null, so callers must check it
 * before reading the anti-addiction login status.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 登录结果；sm_s.login 为防沉迷状态
 */
public class LoginReturn extends BaseData {
    private String uid;
    private String uname;
    private String token;
    private int isNew;
    private SmS sm_s;

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getToken() {
        return token;
    }

    public int getIsNew() {
        return isNew;
    }

    public SmS getSm_s() {
        return sm_s;
    }

    public static class SmS {
        private int login;

        public int getLogin() {
            return login;
        }
    }
}
