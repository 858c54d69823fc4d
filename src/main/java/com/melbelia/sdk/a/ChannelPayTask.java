/*
 * Fetches a pay page URL for an order from the SDK server and hands it to the system with
 * ACTION_VIEW, so a browser or a matching app opens it. The pay type is the first execute argument
 * and is sent as payType along with the order's fields. A refusal or no reply is reported through
 * the pay callback.
 */
package com.melbelia.sdk.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melbelia.sdk.GDECallback;
import com.melbelia.sdk.data.model.OrderModel;

import org.json.JSONObject;

/**
 * execute(payType) asks the SDK server for the order's pay page of that type and opens it.
 */
public class ChannelPayTask extends SdkTask {

    private final Activity activity;
    private final OrderModel order;
    private final GDECallback.IPayCallBack callback;

    public ChannelPayTask(Activity activity, OrderModel order, GDECallback.IPayCallBack callback) {
        this.activity = activity;
        this.order = order;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... payType) {
        // execute must get the pay type as its first argument; with none, payType[0] throws.
        return postOrder("paypage", order, payType[0]);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (accepted(result, callback)) {
            String url = result.optJSONObject("data").optString("url");
            // On success this task only opens the page; it calls no pay callback itself.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
