/*
 * Process-wide mutable SDK state kept in public static fields with no locking. gContext must be
 * assigned before BaseService or XxUtils.addRInfo(type, name) is used, and gSessionObj holds the
 * current LoginReturn.
 */
package com.zennolio.gamesdk.net.status;

import android.content.Context;

import com.zennolio.gamesdk.net.model.LoginReturn;

/**
 * SDK 全局状态
 */
public class XxBaseInfo {
    /** SDK 版本，与 sdk_version_code 339 对应 */
    public static String gVersion = "3.3.9";
    public static boolean SDK_ENTER_BY_URL = false;

    public static Context gContext;
    public static String gAppId;
    public static String gAppKey;
    public static String gChannelId;
    public static String gFlavorName = "";
    public static String gOAId = "";
    public static int gFloatViewPosition;
    public static LoginReturn gSessionObj;
}
