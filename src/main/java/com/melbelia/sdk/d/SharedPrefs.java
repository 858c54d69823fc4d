/*
 * Opens the SDK's private "gde_sdk" preferences file on each call and exposes typed reads and an
 * editor. Nothing is cached between calls.
 */
package com.melbelia.sdk.d;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences file.
 */
public class SharedPrefs {

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        return context.getSharedPreferences("gde_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    /**
     * Changes made through the returned editor take effect only after the caller calls commit or
     * apply.
     */
    public static SharedPreferences.Editor edit(Context context) {
        return prefs(context).edit();
    }
}
