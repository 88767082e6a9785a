/*
 * Holds the two report endpoints, one for trace events and one for heartbeats. Both are set only
 * by the static factory and read through getters afterwards.
 */
package com.zennolio.reportbus.util;

/**
 * 上报地址：打点 trace 与心跳 heart
 */
public class UrlConfig {
    private String traceUrl;
    private String heartUrl;

    public static UrlConfig createUriConfig(String traceUrl, String heartUrl) {
        UrlConfig config = new UrlConfig();
        config.traceUrl = traceUrl;
        config.heartUrl = heartUrl;
        return config;
    }

    public String getTraceUrl() {
        return traceUrl;
    }

    public String getHeartUrl() {
        return heartUrl;
    }
}
