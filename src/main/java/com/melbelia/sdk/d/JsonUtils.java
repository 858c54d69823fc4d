/*
 * Wraps one shared Gson instance that turns objects into JSON text and parses JSON text back into
 * a given class.
 */
package com.melbelia.sdk.d;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Gson returns null for a null or "null" JSON string.
        return gson.fromJson(json, clazz);
    }
}
