/*
 * Returns MilitaryBox's screen resolution string unchanged; this class adds nothing.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;

import com.zennolio.reportbus.util.MilitaryBox;

public class MobileInfoUtil {

    public static String getScreenResolution(Context context) {
        return MilitaryBox.getScreenResolution(context);
    }
}
