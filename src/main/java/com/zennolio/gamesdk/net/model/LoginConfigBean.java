/*
 * Carries login configuration from the server. The fields have only getters and keep the server's
 * key spelling, such as SDK_SESSION_SWITCH, so a JSON mapper can fill them directly.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 登录配置：悬浮球红点与会话（心跳）设置
 */
public class LoginConfigBean extends BaseData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int red_tip;
        private boolean SDK_SESSION_SWITCH;
        private long SDK_SESSION_TIME;

        public int getRed_tip() {
            return red_tip;
        }

        public boolean isSDK_SESSION_SWITCH() {
            return SDK_SESSION_SWITCH;
        }

        public long getSDK_SESSION_TIME() {
            return SDK_SESSION_TIME;
        }
    }
}
