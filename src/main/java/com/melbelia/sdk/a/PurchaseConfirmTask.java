package com.melbelia.sdk.a;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.melbelia.sdk.GDECallback;
import com.melbelia.sdk.b.GoogleIabHelper;

import org.json.JSONObject;

/**
 * Confirms a purchase on the SDK server: its order id (the obfuscated account id), product and
 * token. Once accepted it is consumed. callback is null for purchases left from earlier.
 */
public class PurchaseConfirmTask extends SdkTask {

    private final Purchase purchase;
    private final GDECallback.IPayCallBack callback;

    public PurchaseConfirmTask(Activity activity, Purchase purchase, GDECallback.IPayCallBack callback) {
        this.purchase = purchase;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        return post("confirm", "orderId", purchase.getAccountIdentifiers().getObfuscatedAccountId(),
                "productId", purchase.getSku(), "token", purchase.getPurchaseToken());
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (accepted(result, callback)) {
            GoogleIabHelper.getInstance().consumePurchase(purchase);
            if (callback != null) {
                callback.paySuccess(result.optString("data"));
            }
        }
    }
}
