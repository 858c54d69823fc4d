package com.melbelia.sdk.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melbelia.sdk.GDECallback;
import com.melbelia.sdk.R;
import com.melbelia.sdk.a.ChannelPayTask;
import com.melbelia.sdk.a.OrderPayTask;
import com.melbelia.sdk.a.PurchaseConfirmTask;
import com.melbelia.sdk.d.Logger;
import com.melbelia.sdk.d.StringUtils;
import com.melbelia.sdk.data.model.GameModel;
import com.melbelia.sdk.data.model.OrderModel;
import com.melbelia.sdk.view.GDEOpView;
import com.hjq.toast.ToastUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleIabHelper {

    /**
     * Reports the outcome of querySkuDetails; onSuccess comes only after the details have been put
     * in skuDetailsMap.
     */
    public interface SkuQueryCallback {
        void onSuccess();
        void onFail(String err);
    }

    private Activity activity;
    private BillingClient billingClient;
    private OrderModel order;
    private GDECallback.IPayCallBack payCallback;
    /**
     * Product details keyed by product id. querySkuDetails adds entries and launchBillingFlow
     * looks them up; no code here removes them.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Set true when setup returns OK and false on disconnect; runWhenConnected uses it to choose
     * between running a task now or reconnecting first.
     */
    private boolean connected;
    /**
     * Result code of the latest connection setup, -1 before any setup has finished;
     * queryOwnedPurchases only runs once this is OK.
     */
    private int billingResponseCode = -1;

    private static volatile GoogleIabHelper instance;

    public static GoogleIabHelper getInstance() {
        if (instance == null) {
            synchronized (GoogleIabHelper.class) {
                if (instance == null) {
                    instance = new GoogleIabHelper();
                }
            }
        }

        return instance;
    }

    /**
     * ctx must be an Activity because of the cast. Once setup succeeds, purchases still owned on
     * the account are queried and sent for confirmation.
     */
    public void init(Context ctx) {
        activity = (Activity) ctx;

        billingClient = BillingClient.newBuilder(ctx)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener).build();

        startBillingConnection(new Runnable() {
            @Override
            public void run() {
                Logger.info("Setup successful. Querying inventory.");
                queryOwnedPurchases();
            }
        });
    }

    public void destroy() {
        Logger.info("Destroying the manager.");
        // The client is ended and cleared only when it is ready; a client that is not ready is
        // left in place.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void startPay(Context ctx, OrderModel order, GDECallback.IPayCallBack payCallback) {
        // The activity, order and callback stored here are used later by registerOrder,
        // payByChannel and pay.
        activity = (Activity) ctx;
        this.order = order;

        this.payCallback = payCallback;

        GameModel gm = SdkManager.getInstance().getGameModel();

        int[] fqList = gm.getFuQianList();
        if (fqList == null || fqList.length == 0) {
            ToastUtils.show(R.string.gde_txt_product_id_is_empty);
        } else {
            // Either the game-level or the user-level flag set to 1 opens the chooser, but only
            // with more than one type. For example, {18, 5} with a flag on opens it; {18} calls
            // registerOrder and {5} calls payByChannel(5).
            if ((gm.getTpOpen() == 1 || AccountManager.getInstance().getCurrentUser().getTpOpen() == 1) && fqList.length > 1) {
                openOpView();
            } else {
                int targetPayType = fqList[0];
                if (targetPayType == 18) {
                    registerOrder();
                } else {
                    payByChannel(targetPayType);
                }
            }
        }
    }

    private void registerOrder() {
        // A missing order or Google product id is only logged; payCallback is not told.
        if (order == null) {
            Logger.error("GoogleIabHelper.registerOrder => pay args is null");
            return;
        }

        if (StringUtils.isEmpty(order.getGoogleGoodsId())) {
            Logger.error("GoogleIabHelper.registerOrder =>  pay args goodsId is null");
            return;
        }
        new OrderPayTask(activity, order, payCallback).execute();
    }

    private void payByChannel(int payType) {
        // The type goes to the task as a string, so 7 becomes "7".
        new ChannelPayTask(activity, order, payCallback).execute(payType + "");
    }

    private void openOpView() {
        // The chooser screen; the type picked there comes back through pay(int).
        Intent i = new Intent(activity, GDEOpView.class);
        activity.startActivity(i);
    }

    /**
     * Uses the same dispatch as startPay's single-type branch, for a type chosen elsewhere. It
     * depends on the order and callback stored by the earlier startPay.
     */
    public void pay(int payType) {
        if (payType == 18) {
            registerOrder();
        } else {
            payByChannel(payType);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {

            Logger.info("onPurchasesUpdated getResponseCode =" + result.getResponseCode());

            // OK sends every returned purchase for confirmation, and user cancel becomes payClose.
            // An already-owned item triggers a fresh owned-purchase query, so that purchase is
            // confirmed through that path. Other codes are only logged and the callback gets
            // nothing.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // After destroy has cleared the client, successful results are ignored here.
                if (billingClient != null) {
                    for (Purchase purchase : purchases) {
                        confirmPurchaseToServer(purchase);
                    }
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

                notifyPayCallback(-1, "user cancelled the purchase flow");

            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                Logger.info("Failure to purchase since item is already owned.");
                queryOwnedPurchases();
            } else {
                Logger.error("onPurchasesUpdated got unknown resultCode: " + result.getResponseCode());
            }
        }
    };

    // -1 = closed, 0 = failed, 1 = succeeded
    private void notifyPayCallback(int result, String msg) {
        // Read into a local so the null check and the call use the same reference. Codes other
        // than -1, 0 and 1 notify no one.
        GDECallback.IPayCallBack payCall = payCallback;
        if (payCall != null) {
            if (result == -1) {
                payCall.payClose(msg);
            } else if (result == 0) {
                payCall.payFail(msg);
            } else if (result == 1) {
                payCall.paySuccess(msg);
            }
        }
    }

    public void consumePurchase(final Purchase purchase) {
        // Only a failed consume is reported, as payFail with the debug message; a successful
        // consume calls nothing.
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                Logger.info(" onConsumeResponse code = " + result.getResponseCode() + " ,msg = " + result.getDebugMessage() + ",purchaseToken = " + purchaseToken);

                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    notifyPayCallback(0, result.getDebugMessage());
                }
            }
        };

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(params, consumeResponseListener);
            }
        });
    }

    /**
     * The order is stored before any query, so later listeners see this order.
     */
    public void buy(final OrderModel orderModel) {
        this.order = orderModel;
        Logger.info("start Buy Google Goods Id=" + orderModel.getGoogleGoodsId());
        // Details for this product are fetched once and then reused from the cache. A failed
        // lookup ends as payFail with the query's message.
        if (!skuDetailsMap.containsKey(orderModel.getGoogleGoodsId())) {

            querySkuDetails(orderModel.getGoogleGoodsId(), new SkuQueryCallback() {
                @Override
                public void onSuccess() {
                    launchBillingFlow(orderModel);
                }

                @Override
                public void onFail(String err) {
                    notifyPayCallback(0, err);
                }
            });
        } else {
            launchBillingFlow(orderModel);
        }

    }

    private void launchBillingFlow(final OrderModel orderModel) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(orderModel.getOrderId())
                        .setSkuDetails(skuDetailsMap
                                .get(orderModel.getGoogleGoodsId()))
                        .build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    private void startBillingConnection(final Runnable executeOnSuccess) {
        // Does nothing when no client exists. A setup result other than OK is recorded, but the
        // task is dropped with nothing reported to it.
        if (billingClient != null) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Logger.info("Setup finished. Response code: " + billingResult.getResponseCode());
                    billingResponseCode = billingResult.getResponseCode();

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        connected = true;
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // The next runWhenConnected call will then start a new connection before
                    // running its task.
                    connected = false;
                }
            });
        }
    }

    /**
     * Asks for one in-app product. An OK result with a non-empty list caches each entry and calls
     * onSuccess; any other answer with a list calls onFail. When the list is null, neither
     * callback runs.
     */
    private void querySkuDetails(final String sku, final SkuQueryCallback callback) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                // Process the result.

                                if (skuDetailsList != null) {
                                    Logger.info(" onSkuDetailsResponse  Successful! ResponseCode=" + billingResult.getResponseCode() + ",skuDetailsList siz=" + skuDetailsList.size());

                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() > 0) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                        }

                                        callback.onSuccess();

                                    } else {
                                        Logger.error("Unsuccessful query for Error code:=" + billingResult.getResponseCode());
                                        callback.onFail("Sku Detail don't exist");
                                    }
                                }
                            }
                        });
            }
        });
    }

    private void queryOwnedPurchases() {
        // Needs the latest setup to have returned OK. queryPurchases answers synchronously, so the
        // result is handled inside the same task.
        if (billingClient != null && billingResponseCode == BillingClient.BillingResponseCode.OK) {

            runWhenConnected(new Runnable() {
                @Override
                public void run() {
                    Purchase.PurchasesResult result = billingClient.queryPurchases(
                            BillingClient.SkuType.INAPP
                    );

                    // Process the result
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        handleQueriedPurchases(result);
                    } else {
                        Logger.error("queryPurchases got an error response code: " + result.getResponseCode());
                    }
                }
            });
        }
    }

    /**
     * Each purchase in the list goes through confirmPurchaseToServer, which decides whether it is
     * sent.
     */
    private void handleQueriedPurchases(Purchase.PurchasesResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            List<Purchase> purchasesList = result.getPurchasesList();
            if (purchasesList != null) {
                for (Purchase purchase : purchasesList) {
                    confirmPurchaseToServer(purchase);
                }
            }
        }
    }

    /**
     * When not connected, every call starts its own connection attempt, and the task runs only if
     * that setup returns OK.
     */
    private void runWhenConnected(Runnable executeOnConnected) {
        if (connected) {
            executeOnConnected.run();
        } else {
            startBillingConnection(executeOnConnected);
        }
    }

    private void confirmPurchaseToServer(Purchase purchase) {
        // Only purchases in PURCHASED state that carry account identifiers are considered, so
        // pending purchases are skipped here.
        if (purchase.getAccountIdentifiers() != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Logger.info("confirmOrderToServer: " + purchase.getSku() + ",DeveloperPayload =" + purchase.getDeveloperPayload() + ",accountId =" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
            if (!TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
                new PurchaseConfirmTask(activity, purchase, getPayCallback()).execute();
            }
        }
    }

    public GDECallback.IPayCallBack getPayCallback() {
        return payCallback;
    }
}
