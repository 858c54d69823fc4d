package com.melbelia.sdk.d;

/**
 * Keeps the URI-encoded device info that each SDK request carries.
 */
public class AppInfoSaver {

    private static volatile String appInfo = "";

    public static void save(String encodedInfo) {
        appInfo = encodedInfo;
    }

    public static String get() {
        return appInfo;
    }
}
