/*
 * Forwards the game's tracking calls. trackRole hands a role to SdkManager so it can be reported
 * to the SDK server. The other methods each build an AppsFlyer in-app event from a standard af_
 * event name and parameter keys, then log it through AppsFlyerLib's shared instance. The class
 * keeps no state of its own.
 */
package com.melbelia.sdk;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.melbelia.sdk.b.SdkManager;
import com.melbelia.sdk.data.model.RoleModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Role reports go to the SDK server; the other events go to AppsFlyer as in-app events.
 */
public class GDELog {

    public static void trackRole(Context context, RoleModel role) {
        SdkManager.getInstance().reportRole(context, role);
    }

    public static void trackSignup(Context context) {
        // Registration has no parameters, so an empty value map is sent with the event.
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", new HashMap<>());
    }

    public static void trackLogin(Context context, String level) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_level", level);
        AppsFlyerLib.getInstance().logEvent(context, "af_login", values);
    }

    public static void trackLevelup(Context context, String level) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_level", level);
        AppsFlyerLib.getInstance().logEvent(context, "af_level_achieved", values);
    }

    public static void trackPurchase(Context context, String amount, String currency, String goodsId) {
        Map<String, Object> values = new HashMap<>();
        // The amount is passed as the caller's string, not parsed; for example trackPurchase(ctx,
        // "4.99", "USD", "gem_1") logs af_purchase with af_revenue "4.99", af_currency "USD" and
        // af_content_id "gem_1".
        values.put("af_revenue", amount);
        values.put("af_currency", currency);
        values.put("af_content_id", goodsId);
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", values);
    }

    public static void trackEvent(Context context, String eventName, Map<String, String> eventValues) {
        // logEvent takes a Map<String, Object>, which a Map<String, String> can't be assigned to,
        // so the values are copied into a new map; a null eventValues throws NullPointerException
        // here.
        AppsFlyerLib.getInstance().logEvent(context, eventName, new HashMap<String, Object>(eventValues));
    }
}
