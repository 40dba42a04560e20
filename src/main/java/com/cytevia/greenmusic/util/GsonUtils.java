package com.cytevia.greenmusic.util;

import com.google.gson.Gson;

/**
 * The one Gson instance that turns the bridge messages to and from JSON.
 */
public abstract class GsonUtils {
    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
