/*
 * Checks payment for one fixed order sent as the game's gameDoPay message, judged by the events
 * Host collects. With pay type 18 the order is registered at the server and a billing flow starts;
 * only a paid flow is confirmed at the server, consumed and reported to the game by payCallback,
 * and a purchase left owned is confirmed after a fresh process and login. The server's fuQianList
 * setting switches instead to a pay page link, a chooser or a toast.
 */
package com.zalmenia.mafianoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.melbelia.sdk.GDESdk;

import org.junit.Test;

import java.util.Collections;

public class PayTest extends AppTestBase {

    /**
     * The server's order record repeats these six fields and adds appId, userId, payType and
     * googleGoodsId, none of which this JSON carries.
     */
    private static final String ORDER = "{\"roleId\":\"r1\",\"zoneId\":\"3\",\"orderId\":\"o-1\",\"goodsId\":\"gold_100\",\"amount\":4.99,\"currency\":\"EUR\"}";

    @Test
    public void googlePayRegistersTheOrderAndAnUnpaidFlowCloses() {
        loggedIn();
        host.game("gameDoPay", ORDER);
        host.until("onPurchasesUpdated");
        assertTrue(host.saw("server: order {amount=4.99, appId=20731, currency=EUR, extParam=, goodsId=gold_100, "
                + "googleGoodsId=com.zalmenia.mafianoir.100, orderId=o-1, payType=18, roleId=r1, userId=100001, zoneId=3} -> ok"));
        // Code 1 is USER_CANCELED: no flow was marked paid, so BillingClient cancels it.
        assertTrue(host.saw("onPurchasesUpdated getResponseCode =1"));
        assertFalse(host.saw("server: confirm"));
        assertFalse(host.saw("payCallback"));
    }

    @Test
    public void aPaidFlowIsConfirmedConsumedAndSentToTheGame() {
        loggedIn();
        // The flag covers one flow only; launchBillingFlow clears it.
        BillingClient.setNextFlowPaid(true);
        host.game("gameDoPay", ORDER);
        host.until("payCallback");
        // The token is a fresh random UUID per purchase, so only the text before it is matched.
        assertTrue(host.saw("server: confirm {appId=20731, orderId=o-1, productId=com.zalmenia.mafianoir.100, token="));
        // The number 4.99 in the order reaches the game as the string "4.99".
        assertTrue(host.saw("EgretGame: payCallback {\"orderId\":\"o-1\",\"goodsId\":\"gold_100\",\"amount\":\"4.99\",\"currency\":\"EUR\"}"));
        assertTrue(host.saw("onConsumeResponse code = 0"));

        host.events.clear();
        host.game("gameDoPay", ORDER);
        assertTrue(host.saw("server: order {") && host.saw("-> order already paid"));
    }

    @Test
    public void anSdkDestroyedWithItsActivityPaysAgainAfterTheNextLogin() {
        loggedIn();
        GDESdk.getInstance().onDestroy();
        loggedIn();
        BillingClient.setNextFlowPaid(true);
        host.game("gameDoPay", ORDER);
        host.until("payCallback");
    }

    @Test
    public void aPurchaseLeftUnconfirmedIsConfirmedAtTheNextBillingConnection() {
        MainActivity game = loggedIn();
        host.game("gameDoPay", ORDER);
        host.until("onPurchasesUpdated");
        // The store completes the purchase while the app is gone.
        BillingClient store = BillingClient.newBuilder(game).setListener((result, purchases) -> { }).build();
        store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("com.zalmenia.mafianoir.100")).build(),
                (result, details) -> {
                    BillingClient.setNextFlowPaid(true);
                    // The account id o-1 is the order's id, which the later confirm reports.
                    store.launchBillingFlow(game, BillingFlowParams.newBuilder().setObfuscatedAccountId("o-1").setSkuDetails(details.get(0)).build());
                });
        host.settle();
        assertEquals(1, store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size());

        newProcess();
        loggedIn();
        host.until("onConsumeResponse");
        assertTrue(host.saw("server: confirm {appId=20731, orderId=o-1, productId=com.zalmenia.mafianoir.100, token=") && host.saw("} -> ok"));
        // Zero owned shows the token was consumed, not only confirmed.
        assertEquals(0, store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size());
    }

    @Test
    public void anotherPayTypeOpensTheServersPayPage() {
        host.server.settings.setProperty("fuQianList", "31");
        loggedIn();
        host.game("gameDoPay", ORDER);
        host.until("link: ");
        assertTrue(host.saw("server: paypage {") && host.saw("payType=31"));
        // With only payType 31 listed, the app opens this page in a VIEW intent on the
        // melbelia.sdkHost address instead of billing.
        assertTrue(host.saw("link: android.intent.action.VIEW " + System.getProperty("melbelia.sdkHost") + "/pay?orderId=o-1&payType=31"));
    }

    @Test
    public void severalPayTypesAreOfferedToChooseFromAndNoneIsToasted() {
        host.server.settings.setProperty("fuQianList", "18,31");
        host.server.settings.setProperty("tpOpen", "1");
        loggedIn();
        host.game("gameDoPay", ORDER);
        // Two listed types bring up a chooser activity; tapping 18 leads into the billing flow.
        host.until("activity: com.melbelia.sdk.view.GDEOpView");
        host.tap("Pay type 18");
        host.until("onPurchasesUpdated");
        assertTrue(host.saw("server: order {") && host.saw("payType=18"));

        host.server.settings.setProperty("fuQianList", "");
        newProcess();
        loggedIn();
        host.game("gameDoPay", ORDER);
        host.until("toast: No payment method is available for this product");
    }
}
