package com.bytedance.applog;

/** Stand-in for the ad attribution SDK's game events: each goes to AppLog with its values. */
public final class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.onEvent("register", "method=" + method + " is_success=" + isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.onEvent("log_in", "method=" + method + " is_success=" + isSuccess);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.onEvent("create_gamerole", "gamerole_id=" + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.onEvent("update_level", "level=" + level);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.onEvent("purchase", "content_type=" + contentType + " content_name=" + contentName
                + " content_id=" + contentId + " content_num=" + contentNumber + " payment_channel=" + paymentChannel
                + " currency=" + currency + " is_success=" + isSuccess + " currency_amount=" + currencyAmount);
    }
}
