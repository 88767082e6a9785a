/*
 * Static switches that choose among the X5, normal and cache WebView kinds from boolean manifest
 * metadata flags. They also hold a process-wide record of whether X5 init succeeded.
 */
package com.zennolio.mobile.handler;

import android.content.Context;

import com.zennolio.game.sdk.utils.XXHttpUtils;

/**
 * 选择webview的工具类
 */
public class WebviewSelectHandler {

    public static final String X5_WEBVIEW="X5_WEBVIEW";
    public static final String NORMAL_WEBVIEW="NORMAL_WEBVIEW";
    public static final String CACHE_WEBVIEW="CACHE_WEBVIEW";

    /**
     * Starts true and stays true until some caller reports failure through setX5InitSuccess; being
     * static, it is shared by the whole process.
     */
    private static boolean isX5InitSuccess=true;

    public static boolean isX5InitSuccess() {
        return isX5InitSuccess;
    }

    public static void setX5InitSuccess(boolean isX5InitSuccess) {
        WebviewSelectHandler.isX5InitSuccess = isX5InitSuccess;
    }

    /**
     * 决定是否使用x5内核的webview
     */
    public static boolean isX5Webview(Context context){
        return XXHttpUtils.getBooleanFromMateData(context,"H5GAME_ISX5WEBVIEW");
    }
    /**
     * 决定是否使用普通的webview
     */
    public static boolean isNormalWebview(Context context){
        // Normal is the fallback when neither the X5 flag nor the cache flag is set; the
        // X5-and-cache flag is not consulted here.
        return !isX5Webview(context) && !isCacheWebview(context);
    }

    /**
     * 决定是否使用缓存Webview
     */
    public static boolean isCacheWebview(Context context){
        return XXHttpUtils.getBooleanFromMateData(context,"H5GAME_ISCACHEWEBVIEW");
    }

    /**
     * 决定是否使用X5内核的缓存Webview
     */
    public static boolean isX5andCacheWebview(Context context){
        return XXHttpUtils.getBooleanFromMateData(context,"H5GAME_ISX5ANDCACHEWEBVIEW");
    }
}
