/*
 * Reads typed values from the application's manifest meta-data, using an empty Bundle when the
 * package lookup fails or there is no meta-data block, so lookups return defaults instead of
 * throwing.
 */
package com.zennolio.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读 application 的 meta-data，没有时为 false、0、null
 */
public class XXHttpUtils {

    private static Bundle metaData(Context context) {
        try {
            // Fetched again on every call; nothing is cached.
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return bundle == null ? new Bundle() : bundle;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static boolean getBooleanFromMateData(Context context, String key) {
        return metaData(context).getBoolean(key);
    }

    public static int getIntFromMateData(Context context, String key) {
        return metaData(context).getInt(key);
    }

    public static String getStringFromMateData(Context context, String key) {
        // get plus String.valueOf lets a value stored as a number, such as 1001, come back as
        // "1001".
        Object value = metaData(context).get(key);
        return value == null ? null : String.valueOf(value);
    }
}
