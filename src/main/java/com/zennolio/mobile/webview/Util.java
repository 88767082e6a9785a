/*
 * Builds the game launch URL by appending query parameters to the base GAME_URL: the logged-in
 * user's name, id and session token, the app, agent and site ids, and device details. The device
 * model is URL-encoded separately and appended last as model; if encoding fails, model stays empty
 * but the URL is still returned.
 */
package com.zennolio.mobile.webview;

import android.util.Log;

import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.LogUtil;
import com.zennolio.gamesdk.utils.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Util {

    public static String getUrl(XxUser user) {
        // The parameters start with appid= and have no leading ? or &, and they are concatenated
        // to GAME_URL as they are, so any separator must already end GAME_URL.
        StringBuilder params = new StringBuilder();
        params.append("appid=").append(XxBaseInfo.gAppId);
        params.append("&uname=").append(user.getUsername());
        params.append("&uid=").append(user.getUserID());
        params.append("&sessionid=").append(user.getToken()); //--用于验证登录的session
        params.append("&version=").append(CommonFunctionUtils.getVersion(XxBaseInfo.gContext));
        // kdVersion is filled from the same getVersion call as version, so the two are always
        // equal.
        params.append("&kdVersion=").append(CommonFunctionUtils.getVersion(XxBaseInfo.gContext));
        params.append("&os=android");
        params.append("&imei=").append(com.zennolio.gamesdk.statistics.util.Util.getDeviceParams(XxBaseInfo.gContext));
        params.append("&devicebrand=").append(SystemUtil.getDeviceBrand());  //--设备品牌
        params.append("&system_version=").append(SystemUtil.getSystemVersion()); //--系统版本
        params.append("&mnos=").append(SystemUtil.getNetwordType(XxBaseInfo.gContext));//--网络 wifi或其他
        params.append("&agent_id=").append(CommonFunctionUtils.getAgentId(XxBaseInfo.gContext));
        params.append("&site_id=").append(CommonFunctionUtils.getSiteId(XxBaseInfo.gContext));

        String gameUrl = BaseService.getInstance().GAME_URL() + params;
        String model = "";
        try {
            model = URLEncoder.encode(SystemUtil.getSystemModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.i("xinxin", "gameUrl编码异常");
        }

        gameUrl = gameUrl + "&model=" + model;
        // the url carries the session token, so it is not logged
        LogUtil.i("the gameUrl is built");
        return gameUrl;
    }
}
