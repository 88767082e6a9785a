/*
 * Fills the shared XxBaseInfo fields from the flavor name and application meta-data; XxAPI's
 * request builder later sends gAppId and gChannelId as appid and channel.
 */
package com.zennolio.game.sdk;

import android.content.Context;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.net.status.XxBaseInfo;

public class XXConfig {

    /**
     * 渠道样式与 XINXIN_APPID、XINXIN_APPKEY、XINXIN_CHANNEL
     */
    public static void setAppInfo(Context context, String flavorName) {
        XxBaseInfo.gFlavorName = flavorName;
        // A key missing from the manifest yields null here.
        XxBaseInfo.gAppId = XXHttpUtils.getStringFromMateData(context, "XINXIN_APPID");
        XxBaseInfo.gAppKey = XXHttpUtils.getStringFromMateData(context, "XINXIN_APPKEY");
        XxBaseInfo.gChannelId = XXHttpUtils.getStringFromMateData(context, "XINXIN_CHANNEL");
    }
}
