/*
 * Reads the agent and site ids from application meta-data for every request XxAPI.post builds,
 * each null when the key is absent, and exposes the version name through MilitaryBox.
 */
package com.zennolio.gamesdk.base;

import android.content.Context;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.reportbus.util.MilitaryBox;

public class CommonFunctionUtils {

    public static String getAgentId(Context context) {
        return XXHttpUtils.getStringFromMateData(context, "XINXIN_AGENTID");
    }

    public static String getSiteId(Context context) {
        return XXHttpUtils.getStringFromMateData(context, "XINXIN_SITEID");
    }

    /** versionName */
    public static String getVersion(Context context) {
        return MilitaryBox.getAppVersionName(context);
    }
}
