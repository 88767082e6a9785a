/*
 * Parses JSON with one shared Gson; bean field names must match the JSON keys.
 */
package com.zennolio.gamesdk.utils;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
