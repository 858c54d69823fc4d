package com.melbelia.sdk.d;

import android.util.Log;

/**
 * The SDK's log; info is written only while debug logging is enabled.
 */
public class Logger {

    private static final String TAG = "GDESdk";
    private static boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void info(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
