/* Stand-in for Google Play Billing's BillingClient: connects at once, lists the products asked for, and
   answers a billing flow as cancelled unless a test calls setPayForTest(true); paid purchases are kept,
   static, until consumed. Listeners are answered on the caller's thread (stubs/, not the real library). */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static boolean payForTest;
    /** Paid, not yet consumed purchases of every client. */
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test switch: when true, launchBillingFlow pays instead of cancelling. Off by default. */
    public static void setPayForTest(boolean pay) {
        payForTest = pay;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports OK before returning, unlike the real client, which binds to the Play service and
        // reports later.
        stateListener.onBillingSetupFinished(ok());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.getProductList()) {
            // Every id asked for is listed, unlike the real client, which only returns products
            // set up in Play.
            list.add(new ProductDetails(p.getProductId(), p.getProductType()));
        }
        l.onProductDetailsResponse(ok(), list);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        if (ProductType.INAPP.equals(params.getProductType())) {
            synchronized (owned) {
                list.addAll(owned);
            }
        }
        l.onQueryPurchasesResponse(ok(), list);
    }

    /** Answers the builder's listener before returning OK (ERROR when the flow names no product). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<BillingFlowParams.ProductDetailsParams> items = params.getProductDetailsParamsList();
        if (items == null || items.isEmpty()) {
            return new BillingResult(BillingResponseCode.ERROR, "no product");
        }
        if (!payForTest) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null);
            return ok();
        }
        // Only the first listed product is bought, at once. The real flow shows the Play purchase
        // screen and answers the listener afterwards.
        Purchase purchase = pay(items.get(0).getProductDetails().getProductId(), params);
        synchronized (owned) {
            owned.add(purchase);
        }
        listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        boolean removed = false;
        synchronized (owned) {
            for (int i = 0; i < owned.size() && !removed; i++) {
                if (owned.get(i).getPurchaseToken().equals(token)) {
                    owned.remove(i);
                    removed = true;
                }
            }
        }
        l.onConsumeResponse(removed ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned"), token);
    }

    private static Purchase pay(String productId, BillingFlowParams params) {
        try {
            String json = new JSONObject()
                    .put("productId", productId)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.getObfuscatedAccountId())
                    .put("obfuscatedProfileId", params.getObfuscatedProfileId())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseTime", System.currentTimeMillis())
                    .toString();
            // The signature is a Base64 SHA-256 digest of the JSON rather than a Play signature,
            // so it cannot be checked with a Play public key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.getEncoder().encodeToString(digest));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
