/*
 * Converts between JSON text and maps, plain objects or JSONObject, using org.json and Gson, so
 * that callers never have to handle a parse exception. Each method logs a failure as a warning and
 * returns a fallback. The two toJson methods fall back to an empty string, and the two fromJson
 * methods fall back to null, so callers of fromJson must check for null.
 */
package com.zalmenia.mafianoir;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = "JsonUtil";

    /**
     * A map that cannot be converted yields an empty string rather than "{}", so an empty result
     * means the conversion failed.
     */
    public static String toJson(HashMap<String, String> hashMap) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(hashMap);
        } catch (Exception e) {
            Log.w(TAG, e.getLocalizedMessage());
        }
        return obj != null ? obj.toString() : "";
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Log.w(TAG, e.getLocalizedMessage());
        }
        return t;
    }

    public static String toJson(Object object) {
        String json = "";
        Gson gson = new Gson();
        try {
            json = gson.toJson(object);
        } catch (Exception e) {
            Log.w(TAG, e.getLocalizedMessage());
        }
        return json;
    }

    public static JSONObject fromJson(String json) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, e.getLocalizedMessage());
        }
        return obj;
    }
}
