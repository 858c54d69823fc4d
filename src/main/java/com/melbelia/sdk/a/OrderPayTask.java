/*
 * Registers a Google Play order with the SDK server, then starts the Play purchase through
 * GoogleIabHelper, but only if the server accepted the order. A refusal or no reply reaches the
 * callback as payFail or payError.
 */
package com.melbelia.sdk.a;

import android.app.Activity;

import com.melbelia.sdk.GDECallback;
import com.melbelia.sdk.b.GoogleIabHelper;
import com.melbelia.sdk.data.model.OrderModel;

import org.json.JSONObject;

/**
 * Registers a Google Play order on the SDK server, then starts the purchase.
 */
public class OrderPayTask extends SdkTask {

    private final OrderModel order;
    private final GDECallback.IPayCallBack callback;

    public OrderPayTask(Activity activity, OrderModel order, GDECallback.IPayCallBack callback) {
        this.order = order;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        // This task always sends pay type "18".
        return postOrder("order", order, "18");
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (accepted(result, callback)) {
            // The order is on the server before the purchase begins, since buy is called only
            // after acceptance.
            GoogleIabHelper.getInstance().buy(order);
        }
    }
}
