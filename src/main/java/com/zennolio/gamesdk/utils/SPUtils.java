/*
 * Stores values in the private "xx_sdk" preferences file. Only Boolean keeps its type; every other
 * value is saved and read as its toString text. So put(5) stores "5", and get with a default of 5
 * returns a String.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences，类型由默认值决定
 */
public class SPUtils {
    private static final String FILE_NAME = "xx_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Boolean) return sp.getBoolean(key, (Boolean) defaultValue);
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, value == null ? null : value.toString());
        // apply writes to disk asynchronously, so put returns before the file is saved.
        editor.apply();
    }
}
