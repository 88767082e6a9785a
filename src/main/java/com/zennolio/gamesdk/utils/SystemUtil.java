/*
 * Reads device model, brand and OS release from Build, and maps the NetworkCheck code to a label.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.os.Build;

import com.zennolio.gamesdk.net.net.NetworkCheck;

public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** wifi 或 other */
    public static String getNetwordType(Context context) {
        // Only code 1 gives "wifi"; no network (0) and every mobile code give "other".
        return NetworkCheck.getNetworkState(context) == 1 ? "wifi" : "other";
    }
}
