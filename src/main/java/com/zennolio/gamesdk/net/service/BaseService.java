/*
 * Builds each server endpoint by appending a fixed path to the XINXIN_HOST manifest metadata of
 * XxBaseInfo.gContext. The host is read again on every call, so gContext must be set before the
 * first call. The paths have no leading slash, so the host value needs a trailing one.
 */
package com.zennolio.gamesdk.net.service;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.net.status.XxBaseInfo;

/**
 * 服务端地址：XINXIN_HOST 加各自路径
 */
public class BaseService {
    private static final BaseService instance = new BaseService();

    public static BaseService getInstance() {
        return instance;
    }

    private String url(String path) {
        return XXHttpUtils.getStringFromMateData(XxBaseInfo.gContext, "XINXIN_HOST") + path;
    }

    public String EVENT_TRACE() {
        return url("api/event/trace");
    }

    public String EVENT_HEART() {
        return url("api/event/heart");
    }

    public String TT_REPORT_RULE() {
        return url("api/tt/rule");
    }

    public String TT_REPORT_SUCCESS() {
        return url("api/tt/success");
    }

    public String GAME_URL() {
        // The trailing "?" lets callers append query parameters directly.
        return url("game/index.html?");
    }

    public String LOGIN() {
        return url("api/user/login");
    }

    public String LOGIN_CONFIG() {
        return url("api/user/config");
    }

    public String PAY() {
        return url("api/pay/order");
    }

    public String BIND_PHONE() {
        return url("api/user/bindphone");
    }

    public String REAL_NAME() {
        return url("api/user/realname");
    }
}
