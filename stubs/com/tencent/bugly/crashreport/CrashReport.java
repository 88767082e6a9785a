package com.tencent.bugly.crashreport;

/**
 * Stand-in for the crash-report service (not rebuilt here): it keeps the user id that crashes would be filed under.
 */
public class CrashReport {
    private static String userId;

    public static void setUserId(String id) {
        userId = id;
    }
}
