package com.bytedance.applog;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the ad attribution SDK (an ad service, not rebuilt here): init makes an install id, and every
 * event, with its values, is handed to the configured ILogger instead of being sent.
 */
public final class AppLog {
    private static InitConfig config;
    private static String iid = "";

    public static synchronized void init(Context context, InitConfig initConfig) {
        config = initConfig;
        iid = UUID.randomUUID().toString();
        log("init aid=" + initConfig.aid + " channel=" + initConfig.channel + " iid=" + iid);
    }

    public static String getIid() {
        return iid;
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    static synchronized void onEvent(String event, String values) {
        if (config == null) return;
        log("event " + event + " " + values);
    }

    private static void log(String msg) {
        if (config != null && config.logger != null) config.logger.log(msg, null);
    }
}
