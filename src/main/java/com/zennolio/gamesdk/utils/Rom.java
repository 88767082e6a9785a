/*
 * Checks for a vendor system feature flag; devices without that feature get false.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;

public class Rom {

    /** OPPO 刘海屏 */
    public static boolean hasNotchAtOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
