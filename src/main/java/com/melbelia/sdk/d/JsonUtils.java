package com.melbelia.sdk.d;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /** Returns null for a null json. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return json == null ? null : gson.fromJson(json, clazz);
    }
}
