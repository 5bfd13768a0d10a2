/*
 * Tests product listing, paying, cancelling, order query and consumption, and the web payment
 * page, using the billing stub and the test server. Callbacks append strings to results and tests
 * wait on its size, so each index maps to one answer in call order. purchased holds the bean from
 * a successful purchase. Order progress is read back from the server's stored order through
 * orderState.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.vellalia.sdk.abroad.purchase.GameServerPurchase;
import com.vellalia.sdk.abroad.purchase.activity.EnjoyPayWebViewActivity;
import com.vellalia.sdk.abroad.purchase.bean.LeyoPurchaseBean;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.utils.Prefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PurchaseTest extends GameTestBase {

    private final List<String> results = new ArrayList<>();
    private LeyoPurchaseBean purchased;

    @Test
    public void productsAreListedAfterLoginOnly() {
        startGame();
        pull("gem_1", "gem_2");
        // Before any login the product query is refused with this message.
        assertEquals("failed google sdk not initialized", results.get(0));
        login("1");
        await(() -> loginResult != null);
        pull("gem_1", "gem_2");
        // The billing stub lists every id asked for, in order, so the two ids come back as
        // List.toString formats them.
        assertEquals("[gem_1, gem_2]", results.get(1));
    }

    @Test
    public void aPaidPurchaseIsVerifiedAndConsumed() throws Exception {
        startGameAsGuest();
        pull("gem_1");
        // This static stub switch makes launchBillingFlow pay from here on instead of cancelling.
        BillingClient.setPayForTest(true);
        QdSdk.getInstance().purchase("gem_1", 0.99, purchaseCallback());
        await(() -> purchased != null);
        assertEquals("gem_1", purchased.getProductId());
        assertEquals(0.99, purchased.getPayAmount(), 0);
        await(() -> "consumed".equals(orderState(purchased.getOrderId())));
        // After consumption, the locally saved order list is left as an empty JSON array.
        assertEquals("[]", Prefs.getString(activity, "leyo_and_local_orders"));
    }

    @Test
    public void anUnpaidPurchaseIsCancelledAndAnUnknownProductFails() throws Exception {
        startGameAsGuest();
        pull("gem_1");
        QdSdk.getInstance().purchase("gem_1", 0.99, purchaseCallback());
        // The size is 2 because pull already put the product list at index 0. With the stub's
        // default cancel, index 1 is "cancel".
        await(() -> results.size() == 2);
        assertEquals("cancel", results.get(1));
        await(() -> "failed".equals(orderState("o2")));
        // The cancel is expected to reach the server too: order o2 ends failed with status "5".
        assertEquals("5", server.order("o2").getString("status"));

        // gem_unknown was never pulled, so this purchase fails at index 2 with the SDK's message
        // for a product it does not know.
        QdSdk.getInstance().purchase("gem_unknown", 1.99, purchaseCallback());
        await(() -> results.size() == 3);
        assertEquals("failed 不存在的商品", results.get(2));

        server.setMalformedReplies(true);
        QdSdk.getInstance().purchase("gem_1", 0.99, purchaseCallback());
        await(() -> results.size() == 4);
        // Any failure message is accepted here; only its prefix is checked.
        assertTrue(results.get(3), results.get(3).startsWith("failed "));
    }

    @Test
    public void queryOrderListsAVerifiedOrderUntilItIsConsumed() throws Exception {
        startGameAsGuest();
        String[] orderId = new String[1];
        // Creates and verifies an order directly through GameServerPurchase, without billing. The
        // one-element array lets the anonymous callback hand the id back.
        GameServerPurchase.getInstance().createOrder("gem_1", 4.99, new LeyoCreateOrderCallback() {
            @Override
            public void onSuccess(String id) {
                orderId[0] = id;
            }

            @Override
            public void onFailed(String errMsg) {
            }
        });
        await(() -> orderId[0] != null);
        GameServerPurchase.getInstance().verifyOrder("gem_1", orderId[0], "{\"productId\":\"gem_1\"}", "sig", new LeyoVerifyOrderCallback() {
            @Override
            public void onVerifySuccess(String productId, String id, double revenue, boolean isTest) {
                results.add("verified");
            }

            @Override
            public void onVerifyFailed(String msg) {
            }
        });
        await(() -> results.size() == 1);

        QdSdk.getInstance().queryOrder(orders -> results.add(orders));
        // Moves the main looper's clock 3 s ahead before expecting the query answer at index 1.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> results.size() == 2);
        // The answer is JSON whose data array starts with the verified order.
        JSONObject order = new JSONObject(results.get(1)).getJSONArray("data").getJSONObject(0);
        assertEquals(orderId[0], order.getString("order_id"));

        QdSdk.getInstance().consume(orderId[0]);
        await(() -> "consumed".equals(orderState(orderId[0])));
    }

    @Test
    public void theWebPayPageLoadsItsUrlAndBackLeavesIt() {
        Intent intent = new Intent().putExtra(EnjoyPayWebViewActivity.PAYMENT_URL, "https://pay.example/order/7");
        // setup() runs the page through create, start and resume, so the WebView has already
        // loaded the URL from the Intent.
        ActivityController<EnjoyPayWebViewActivity> page = Robolectric.buildActivity(EnjoyPayWebViewActivity.class, intent).setup();
        WebView webView = page.get().findViewById(com.vellalia.sdk.abroad.R.id.webview_payment_content);
        assertEquals("https://pay.example/order/7", shadowOf(webView).getLastLoadedUrl());
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
    }

    /**
     * Returns null when the server holds no such order. JSON errors become AssertionError, so the
     * await lambdas need no checked exceptions.
     */
    private String orderState(String orderId) {
        try {
            JSONObject order = server.order(orderId);
            return order == null ? null : order.getString("state");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for exactly one new entry: either the product id list on success or "failed " plus the
     * message.
     */
    private void pull(String... productIds) {
        int before = results.size();
        QdSdk.getInstance().pullProductInfoList(Arrays.asList(productIds), new LeyoGooglePayProductListCallback() {
            @Override
            public void onSuccess(List<ProductDetails> productDetailsList) {
                List<String> ids = new ArrayList<>();
                for (ProductDetails details : productDetailsList) {
                    ids.add(details.getProductId());
                }
                results.add(ids.toString());
            }

            @Override
            public void onFailed(String errMsg) {
                results.add("failed " + errMsg);
            }
        });
        await(() -> results.size() == before + 1);
    }

    /**
     * Maps the three outcomes onto purchased, "failed " plus the message, and "cancel".
     */
    private LeyoPurchaseCallback purchaseCallback() {
        return new LeyoPurchaseCallback() {
            @Override
            public void onPurchaseSuccess(LeyoPurchaseBean purchaseBean) {
                purchased = purchaseBean;
            }

            @Override
            public void onPurchaseFailed(String msg) {
                results.add("failed " + msg);
            }

            @Override
            public void onPurchaseCancel() {
                results.add("cancel");
            }
        };
    }
}
