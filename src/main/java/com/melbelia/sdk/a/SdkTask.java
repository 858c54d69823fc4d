package com.melbelia.sdk.a;

import android.os.AsyncTask;

import com.melbelia.sdk.GDECallback;
import com.melbelia.sdk.b.AccountManager;
import com.melbelia.sdk.b.SdkManager;
import com.melbelia.sdk.d.AppInfoSaver;
import com.melbelia.sdk.d.Logger;
import com.melbelia.sdk.data.model.OrderModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts one form to the SDK server off the main thread. The server answers
 * {"code":0,"msg":...,"data":{...}}, where code 0 means accepted; a null result means that the
 * server could not be reached.
 */
abstract class SdkTask extends AsyncTask<String, Void, JSONObject> {

    private static final OkHttpClient client = new OkHttpClient();

    /** The SDK server's address; a run points it elsewhere with -Dmelbelia.sdkHost. */
    private static String host() {
        return System.getProperty("melbelia.sdkHost", "https://sdk.melbelia.example");
    }

    /** fields are name, value pairs; the app id and device info go with every request. */
    protected JSONObject post(String action, String... fields) {
        String appId = SdkManager.getInstance().getAppId();
        FormBody.Builder form = new FormBody.Builder()
                .add("appId", appId == null ? "" : appId)
                .addEncoded("device", AppInfoSaver.get());
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        Request request = new Request.Builder().url(host() + "/sdk/" + action).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            Logger.error(action + ": " + e);
            return null;
        }
    }

    protected JSONObject postOrder(String action, OrderModel order, String payType) {
        return post(action, "userId", AccountManager.getInstance().getCurrentUserId(),
                "orderId", order.getOrderId(), "goodsId", order.getGoodsId(), "googleGoodsId", order.getGoogleGoodsId(),
                "amount", String.valueOf(order.getPrice()), "currency", order.getCurrency(), "roleId", order.getRoleId(),
                "zoneId", order.getZoneId(), "extParam", order.getExtParam(), "payType", payType);
    }

    protected static boolean accepted(JSONObject result) {
        return result != null && result.optInt("code", -1) == 0;
    }

    protected static String message(JSONObject result) {
        return result == null ? "network error" : result.optString("msg");
    }

    /** Reports a refusal as payFail and an unreachable server as payError; callback may be null. */
    protected static boolean accepted(JSONObject result, GDECallback.IPayCallBack callback) {
        if (accepted(result)) {
            return true;
        }
        if (callback != null) {
            if (result == null) {
                callback.payError(message(result));
            } else {
                callback.payFail(message(result));
            }
        }
        return false;
    }
}
