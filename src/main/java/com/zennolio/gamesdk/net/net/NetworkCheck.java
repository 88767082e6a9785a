/*
 * Thin wrappers over the MilitaryBox network helpers. Both return its result unchanged, so
 * SystemUtil depends on code 1 meaning Wi-Fi.
 */
package com.zennolio.gamesdk.net.net;

import android.content.Context;

import com.zennolio.reportbus.util.MilitaryBox;

public class NetworkCheck {

    public static boolean isNetworkAvailable(Context context) {
        return MilitaryBox.isNetWorkAvailable(context);
    }

    /**
     * @return 0 无网络, 1 wifi, 2 2G, 3 3G, 4 4G及以上
     */
    public static int getNetworkState(Context context) {
        return MilitaryBox.getNetWordType(context);
    }
}
