package com.melbelia.sdk.d;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceUtils {

    /** The device and app as JSON: model, os version, language and package. */
    public static String getDeviceInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("os", Build.VERSION.RELEASE);
        info.put("lang", Locale.getDefault().toLanguageTag());
        info.put("package", context.getPackageName());
        return JsonUtils.toJson(info);
    }
}
