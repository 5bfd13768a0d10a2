/*
 * Wraps the Google Play Billing client behind one shared instance that connects to the store,
 * loads product details, launches purchases and consumes completed ones. init must be called
 * first: it builds the client and connects, and once connected it queries for unconsumed
 * purchases. Product details must then be loaded through pullProductInfoList before launchPurchase
 * can find a product. Store results arrive through onPurchasesUpdated and go to handlePurchase,
 * which reports to the one-shot purchase callback held in purchaseCallback. When no purchase
 * callback is pending, the purchase goes instead through a recovery path that verifies it with the
 * game server.
 */
package com.vellalia.sdk.abroad.purchase.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.utils.Logger;
import com.vellalia.sdk.abroad.utils.Prefs;
import com.vellalia.sdk.abroad.purchase.GameServerPurchase;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;

import java.util.ArrayList;
import java.util.List;

public class GooglePayManager {
    /**
     * Created lazily by getInstance without locking, and shared by every caller afterwards.
     */
    private static GooglePayManager instance;
    private Activity activity;
    /**
     * Only decides whether the raw product details response is logged.
     */
    private boolean verbose = true;

    /**
     * Set on the first init call and never cleared, so later init calls are rejected even if that
     * first connection failed.
     */
    private boolean initialized = false;
    /**
     * Becomes true when billing setup succeeds and false when the service disconnects.
     * pullProductInfoList refuses to run while it is false, and the purchase error path uses it to
     * decide whether to reconnect.
     */
    private boolean connected = false;

    private BillingClient billingClient;
    private BillingClientStateListener billingClientListener;
    // 商品列表
    private List<ProductDetails> productDetailsList = null;
    // 商品ID
    private List<String> productIds = null;

    private LeyoGooglePayProductListCallback productListCallback = null;
    /**
     * Holds the callback of the purchase in progress. Every result path clears it after calling
     * it, so one launch gets at most one outcome.
     */
    private LeyoGooglePayPurchaseCallback purchaseCallback = null;
    /**
     * Cleared after the first setup result, so a later reconnect never calls it again.
     */
    private LeyoPurchaseInitCallback initCallback = null;

    // 本次支付的商品的价格
    private double price = 0;
    /**
     * Set when queryPurchases finds owned purchases. Only the PENDING branch of handlePurchase
     * clears it, so it stays set while only PURCHASED items are handled.
     */
    private boolean hasUnconsumedPurchase = false;

    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    /**
     * Stores the activity and callback before connecting, because connectBilling builds the client
     * from the activity and reports the result through the callback.
     */
    public void init(Activity activity, LeyoPurchaseInitCallback callback) {
        if (initialized) {
            Logger.error("重复初始化");
            return;
        }

        initialized = true;
        this.activity = activity;
        this.initCallback = callback;

        connectBilling();
    }

    /**
     * Sends a purchased and not yet acknowledged item to processPurchase. An acknowledged item, or
     * any state other than PURCHASED, becomes a failure on the pending callback.
     */
    private void handlePurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        Logger.debug("handlePurchase purchaseState: " + purchaseState);
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            boolean acknowledged = purchase.isAcknowledged();
            Logger.debug("handlePurchase acknowledged: " + acknowledged);
            if (!acknowledged) {
                // 处理订单，上报服务器
                processPurchase(purchase);
            } else {
                // An acknowledged purchase was already processed, so it is reported as code -103
                // and not credited again.
                notifyFailed(-103, "已经消耗过此订单");
            }
        } else if (purchaseState == Purchase.PurchaseState.PENDING) {
            // 查询到未消耗订单后，第一个待处理订单按已支付处理
            if (hasUnconsumedPurchase) {
                // Only the first PENDING purchase after a query is treated as paid, because the
                // flag is cleared here. Any later PENDING purchase falls to the failure branch.
                hasUnconsumedPurchase = false;
                processPurchase(purchase);
            } else {
                notifyFailed(purchaseState, "purchaseState is PENDING");
            }
        } else {
            // The raw purchaseState number is passed through as the failure code.
            notifyFailed(purchaseState, "purchaseState is UNSPECIFIED_STATE");
        }
    }

    /**
     * Chooses its path by whether a purchase callback is pending. With a live purchase, the
     * caller's callback takes over. Without one, this is a purchase found later (for example by
     * queryPurchases), and it is verified with the game server before it is consumed.
     */
    private void processPurchase(Purchase purchase) {
        // 购买成功的逻辑处理

        if (purchaseCallback != null) {
            // The price given to launchPurchase is divided by 100 for the event, so a productPrice
            // of 499 reports 4.99.
            LeyoGameSDK.getInstance().purchaseEvent(price / 100f);
            // consumeAsync only starts the consumption, so onSuccess runs before the store
            // confirms it.
            consumePurchase(purchase);
            purchaseCallback.onSuccess(purchase);
            // 清空引用，防止多次回调purchaseCallback里的方法
            purchaseCallback = null;
        } else {
            // 没有进行中的支付回调时，检测到有未消耗的google支付订单
            String productId = purchase.getProducts().get(0);
            String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            // With no live purchase, the price is read from the value launchPurchase saved for
            // this product id, since the price field may no longer match.
            LeyoGameSDK.getInstance().purchaseEvent(Prefs.getProductPrice(activity, productId) / 100.0);
            Logger.debug("重试验单 skus: " + productId + " ,orderId: " + orderId);
            // 重试上次错过的支付回调事件，进行验单操作
            final String originalJson = purchase.getOriginalJson();
            final String signature = purchase.getSignature();
            // The order is saved locally before verification, so its data survives if verification
            // fails or never returns.
            GameServerPurchase.getInstance().saveLocalOrders(productId, orderId, originalJson, signature);
            GameServerPurchase.getInstance().verifyOrder(productId, orderId, originalJson, signature, new LeyoVerifyOrderCallback() {
                @Override
                public void onVerifySuccess(String productId, String orderId, double amount, boolean isTest) {
                    // The purchase is consumed only after the server accepts it, and the local
                    // copy is then removed.
                    consumePurchase(purchase);
                    // 删除本地订单详情
                    GameServerPurchase.getInstance().deleteLocalOrders(productId, orderId, originalJson, signature);
                }

                // On failure nothing is consumed, so the purchase stays owned and the next
                // queryPurchases can find it and retry.
                @Override
                public void onVerifyFailed(String message) {

                }
            });
        }
    }

    /**
     * Asks the store for owned one-time products that are still unconsumed. It runs after each
     * successful setup and after an ITEM_ALREADY_OWNED result.
     */
    private void queryPurchases() {
        Logger.debug("queryPurchases start");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                    Logger.debug("queryPurchases 存在未消耗的商品");
                    // The flag is set before the loop so that handlePurchase can treat a PENDING
                    // purchase in this list as paid.
                    hasUnconsumedPurchase = true;
                    for (Purchase purchase : list) {
                        // 处理这些支付过但还未处理订单的情况
                        handlePurchase(purchase);
                    }
                } else {
                    Logger.debug("queryPurchases 没有未消耗的商品, code: " + billingResult.getResponseCode() + " msg: " + billingResult.getDebugMessage());
                    // Code -104 only reaches a pending purchase callback, as in the
                    // ITEM_ALREADY_OWNED case. After startup no callback is pending, so nothing is
                    // notified.
                    notifyFailed(-104, "queryPurchases is error");
                }
            }
        });
    }

    /**
     * Builds the client with a purchase listener and a state listener, then starts the connection.
     * The state listener is kept in a field so the purchase error path can reconnect with it.
     */
    private void connectBilling() {
        // 1、Initialization
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                int responseCode = billingResult.getResponseCode();
                String msg = billingResult.getDebugMessage();

                Logger.debug("onPurchasesUpdated code = " + responseCode + ", msg = " + msg);
                // An OK result with a null purchase list matches none of the branches below, so no
                // callback is notified.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        //processed successfully 购买成功的逻辑处理
                        handlePurchase(purchase);
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    //Already Owner, query the products owned by the user
                    queryPurchases();
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    //User canceled the purchase 用户手动取消支付
                    notifyCancel();
                } else {
                    //other error code
                    //Purchase failed callback
                    notifyFailed(responseCode, msg);
                    // A disconnect only sets connected to false. The connection is restarted here,
                    // the next time a purchase fails while the client is disconnected.
                    if (!connected) {
                        //客户端未连接，重新连接google商店
                        billingClient.startConnection(billingClientListener);
                    }
                }
            }
        };

        // enablePendingPurchases lets purchases arrive in the PENDING state, which handlePurchase
        // handles separately.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // 2、Set callback
        billingClientListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String msg = billingResult.getDebugMessage();
                Logger.debug("connectGooglePay: onBillingSetupFinished responseCode: " + responseCode);
                // On success it reports init once, then checks for purchases left unconsumed from
                // earlier sessions.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (initCallback != null) {
                        initCallback.onSuccess();
                        initCallback = null;
                    }
                    // checkUnconsumedPurchase
                    queryPurchases();
                } else {
                    if (initCallback != null) {
                        initCallback.onFailed("code: " + responseCode + " ,msg: " + msg);
                        initCallback = null;
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Setting connected to false makes pullProductInfoList fail until a reconnect
                // succeeds.
                connected = false;
                Logger.error("connectGooglePay: onBillingServiceDisconnected");
                //init失败
                if (initCallback != null) {
                    initCallback.onFailed("onBillingServiceDisconnected");
                    initCallback = null;
                }
            }
        };
        billingClient.startConnection(billingClientListener);
    }

    /**
     * Both notify methods do nothing when no purchase is in progress, and they clear the callback
     * after use, so late or duplicate store results are ignored.
     */
    private void notifyCancel() {
        if (purchaseCallback != null) {
            purchaseCallback.onCancel();
            purchaseCallback = null;
        }
    }

    private void notifyFailed(int code, String msg) {
        if (purchaseCallback != null) {
            purchaseCallback.onFailed(code, msg);
            purchaseCallback = null;
        }
    }

    /**
     * 消耗商品，google设计如此
     * 1 -> 消费 -> 可再次购买
     * 2 -> 无消耗 -> 无法再次购买
     */
    private void consumePurchase(Purchase purchase) {
        // The consume result is only logged. A failed consume leaves the item owned, and
        // queryPurchases picks it up on a later connection.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.debug("google consume order is success");
                } else {
                    Logger.error("google consume order is failed, detail -> code:" + billingResult.getResponseCode() + ", msg:" + billingResult.getDebugMessage());
                }
            }
        };

        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Searches the loaded product list by id. If the list is not loaded yet, it starts a fresh
     * load with no callback and still returns null, so the current launchPurchase fails with -102
     * and a later call can succeed.
     */
    private ProductDetails findProductDetails(String productId) {
        if (productDetailsList != null && productDetailsList.size() > 0) {
            for (int i = 0; i < productDetailsList.size(); i++) {
                ProductDetails details = productDetailsList.get(i);
                if (productId.equals(details.getProductId())) {
                    return details;
                }
            }
        } else {
            // 商品列表尚未拉取，重新拉取商品详情
            if (productIds != null) {
                // A null callback makes this background load silent, whatever its result.
                pullProductInfoList(productIds, null);
            }
        }
        return null;
    }

    /**
     * Loads product details once per manager. It fails through the callback when the client is not
     * connected or the details are already loaded.
     */
    public void pullProductInfoList(List<String> productIds, LeyoGooglePayProductListCallback callback) {
        // The ids and callback are stored before the checks, so even a rejected call replaces the
        // ids that findProductDetails later reloads with.
        this.productIds = productIds;
        this.productListCallback = callback;
        Logger.debug("pullProductInfoList start: " + productIds);
        // 1、check connect google
        if (!connected) {
            Logger.error("客户端还未与google商店建立好连接");
            if (productListCallback != null) {
                productListCallback.onFailed("客户端还未与google商店建立好连接");
                productListCallback = null;
            }
            return;
        }
        // 2、check has goods product
        if (productDetailsList != null) {
            Logger.error("商品已经拉取过了，无需重复拉取");
            if (productListCallback != null) {
                productListCallback.onFailed("商品已经拉取过了，无需重复拉取");
                productListCallback = null;
            }
            return;
        }
        // 3、pull productDetailsList
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every id is queried as a one-time (INAPP) product, so subscription ids are not
        // requested.
        for (int i = 0; i < productIds.size(); i++) {
            products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productIds.get(i))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (verbose) {
                    Logger.debug("pullProductInfoList: " + list);
                }
                // Only an OK result with a non-null list fills productDetailsList. After that,
                // later pulls are refused.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    productDetailsList = list;
                    if (productListCallback != null) {
                        productListCallback.onSuccess(productDetailsList);
                    }
                } else {
                    if (productListCallback != null) {
                        productListCallback.onFailed(String.valueOf(billingResult.getResponseCode()));
                    }
                    Logger.error("未拉取到任何商品,code: " + billingResult.getResponseCode() + " ,msg: " + billingResult.getDebugMessage());
                }
                // The callback is cleared whatever the outcome, so each pull reports at most once.
                productListCallback = null;
            }
        });
    }

    /**
     * Starts a purchase only for a product found in the loaded details. The outcome arrives later
     * through onPurchasesUpdated and is delivered to the stored callback.
     */
    public void launchPurchase(String productId, double productPrice, String orderId, String userId, LeyoGooglePayPurchaseCallback callback) {
        ProductDetails details = findProductDetails(productId);
        if (details != null) {
            // The price and callback are stored only once the product is found, and the price is
            // also saved per product id for the recovery path in processPurchase.
            price = productPrice;
            purchaseCallback = callback;

            // save
            Prefs.saveProductPrice(activity, productId, productPrice);

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .build());

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(userId)
                    .setObfuscatedProfileId(orderId)
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            billingClient.launchBillingFlow(activity, billingFlowParams);
        } else {
            Logger.error("不存在的商品");
            // On this branch the callback is called directly and not stored, so purchaseCallback
            // is left unchanged.
            callback.onFailed(-102, "不存在的商品");
        }
    }

}
