/*
 * Returns MilitaryBox's device id unchanged; this class adds no caching or formatting.
 */
package com.zennolio.gamesdk.statistics.util;

import android.content.Context;

import com.zennolio.reportbus.util.MilitaryBox;

public class Util {

    /** 设备 id */
    public static String getDeviceParams(Context context) {
        return MilitaryBox.getDeviceId(context);
    }
}
