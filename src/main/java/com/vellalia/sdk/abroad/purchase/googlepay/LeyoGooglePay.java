/*
 * Drives in-app purchases through the Android billing library on one shared instance: init
 * connects the client, pullProductInfoList caches product details, and pay launches the purchase
 * flow for a cached product. Store results come back through the PurchasesUpdatedListener and,
 * after each successful connection, through queryPurchases; both routes feed handlePurchase. A
 * purchase made while a pay callback is pending is reported to the caller and consumed at once.
 * One found with no callback, such as a leftover from queryPurchases, is saved locally, verified
 * with the game server and consumed only after verification succeeds.
 */
package com.vellalia.sdk.abroad.purchase.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.vellalia.sdk.abroad.event.LeyoEvent;
import com.vellalia.sdk.abroad.purchase.LeyoGameServerPurchase;
import com.vellalia.sdk.abroad.purchase.LeyoPurchase;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.List;

public class LeyoGooglePay {

    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static LeyoGooglePay m_Inst = null;

    /**
     * Set once by init and used to build the client, launch billing and read or write the stored
     * prices, so init must run before any other call.
     */
    private Activity mActivity;
    /**
     * Built once in connectGooglePay; every later query, consume and launch goes through this
     * client.
     */
    private BillingClient m_BillingClient;
    /**
     * Kept so the same listener can be handed to startConnection again when a purchase update
     * fails while disconnected.
     */
    private BillingClientStateListener m_BillingClientStateListener;

    //是否开启调试日志
    private boolean m_IsDebug = true;
    //是否初始化
    private boolean m_IsInited = false;
    //是否连接
    private boolean m_IsClientConnected = false;
    //商品列表
    private List<SkuDetails> m_ProductList = null;
    //需要拉取的商品列表
    private List<String> m_CacheNeedPullProductList = null;
    //拉取商品信息的回调
    private LeyoGooglePayProductListCallback m_PullProductCallback = null;
    //支付商品的回调
    private LeyoGooglePayPurchaseCallback m_PurchaseCallback = null;
    // 缓存一次支付信息
    private double mPrice = 0.0;

    private boolean isHandlePending = false;

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static LeyoGooglePay getInstance() {
        if (m_Inst == null){
            m_Inst = new LeyoGooglePay();
        }
        return m_Inst;
    }

    /**
     * 初始化
     * @param activity
     */
    public void init(Activity activity){
        // Only the first call takes effect; a later call just logs, so the client stays bound to
        // the first activity passed.
        if(m_IsInited){
            LeyoLogUtil.logE("重复初始化");
        } else {
            m_IsInited = true;
            mActivity = activity;
            connectGooglePay();
        }
    }

    /**
     * 建立连接客户端连接
     */
    private void connectGooglePay(){
        // Routes each store update: purchases to handlePurchase, already-owned items to a fresh
        // scan, cancellation and any other error to the pending pay callback.
        PurchasesUpdatedListener listener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int code = billingResult.getResponseCode();
                String msg = billingResult.getDebugMessage();
                LeyoLogUtil.logI("onPurchasesUpdated code = " + code + ", msg = " + msg);
                if(code == BillingClient.BillingResponseCode.OK && purchases != null){
                    for (Purchase purchase : purchases){
                        handlePurchase(purchase);
                    }
                }else if(code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                    queryPurchases();
                }else if (code == BillingClient.BillingResponseCode.USER_CANCELED){
                    purchaseCancel();
                }else {
                    // Besides reporting the error, this is the only place a dropped connection is
                    // restarted; the disconnect handler itself only clears the flag.
                    purchaseFail(code, msg);
                    if(!m_IsClientConnected){
                        m_BillingClient.startConnection(m_BillingClientStateListener);
                    }
                }
            }
        };
        // enablePendingPurchases lets purchases paid for later arrive in the PENDING state, which
        // handlePurchase reports as a failure rather than a success.
        m_BillingClient = BillingClient.newBuilder(mActivity)
                .setListener(listener)
                .enablePendingPurchases()
                .build();

        m_BillingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                m_IsClientConnected = false;
                LeyoLogUtil.logE("onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                LeyoLogUtil.logI("onBillingSetupFinished responseCode: " + code);
                // Every successful setup, including a reconnection, re-scans owned purchases so
                // leftover unconsumed ones get processed.
                if(code == BillingClient.BillingResponseCode.OK){
                    m_IsClientConnected = true;
                    queryPurchases();
                }
            }
        };
        m_BillingClient.startConnection(m_BillingClientStateListener);
    }

    /**
     * 查询未消耗的商品
     */
    private void queryPurchases(){
        LeyoLogUtil.logI("queryPurchases start");
        // Only one-time in-app products are scanned.
        m_BillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // An error and an empty list both end in failure code -104, which reaches a caller
                // only if a pay callback happens to be pending at that moment.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && !list.isEmpty()) {
                    LeyoLogUtil.logI("queryPurchases 存在未消耗的商品");
                    isHandlePending = true;
                    for(Purchase purchase : list){
                        handlePurchase(purchase);
                    }
                } else {
                    LeyoLogUtil.logE("queryPurchases 没有未消耗的商品, code: " + billingResult.getResponseCode() + " msg: " + billingResult.getDebugMessage());
                    purchaseFail(-104, "queryPurchases is error");
                }
            }
        });
    }

    private void handlePurchase(Purchase purchase){
        int purchaseState = purchase.getPurchaseState();
        LeyoLogUtil.logI("handlePurchase purchaseState: " + purchaseState);
        // Only a PURCHASED and not yet acknowledged purchase counts as new; an acknowledged one
        // gives -103, and any other state is reported with the state value itself as the error
        // code.
        if (purchaseState == Purchase.PurchaseState.PURCHASED){
            boolean acknowledged = purchase.isAcknowledged();
            LeyoLogUtil.logI("handlePurchase acknowledged: " + acknowledged);
            if(!acknowledged){
                purchaseSuccess(purchase);
            }else {
                purchaseFail(-103,"已经消耗过此订单");
            }
        }else if (purchaseState == Purchase.PurchaseState.PENDING){
            isHandlePending = false;
            purchaseFail(purchaseState, "purchaseState is PENDING");
        }else{
            purchaseFail(purchaseState, "purchaseState is UNSPECIFIED_STATE");
        }
    }

    /**
     * With a pending callback the price cached by pay is logged, consumption starts
     * asynchronously, and onSuccess fires before the consume result is known; the callback is then
     * cleared so it fires only once.
     */
    private void purchaseSuccess(Purchase p){
        if( m_PurchaseCallback != null ){
            LeyoEvent.getInstance().purchaseEvent(mActivity, mPrice);
            consumeOrder(p);
            m_PurchaseCallback.onSuccess(p);
            m_PurchaseCallback = null;
        }else {
            // 没有支付回调时（如查询到未处理的订单），自行向服务器重试验单
            String productId = p.getSkus().get(0);
            String orderId = p.getAccountIdentifiers().getObfuscatedProfileId();

            // The price comes from the per-product value pay stored, so the event uses the last
            // price paid for that product.
            LeyoEvent.getInstance().purchaseEvent(mActivity, SPUtil.getDoubleSP(mActivity, productId));
            LeyoLogUtil.logI("重试验单 skus: " + productId + " ,orderId: " + orderId);
            // 服务器需要的参数
            String data_json = p.getOriginalJson();
            String sign = p.getSignature();
            // 先存本地，验单成功后再清除
            LeyoPurchase.getInstance().saveLocalOrders(productId, orderId, data_json, sign);
            // 验单
            LeyoGameServerPurchase.getInstance().verifyOrder(mActivity, productId, orderId, data_json, sign, new LeyoVerifyOrderCallback() {
                @Override
                public void onVerifySuccess(String productId, String orderId) {
                    // Consuming only after the server confirms means a failed verification leaves
                    // the purchase owned, so the next successful connection's scan finds it again.
                    consumeOrder(p);
                    LeyoPurchase.getInstance().deleteLocalOrders(productId, orderId, data_json, sign);
                }
                @Override
                public void onVerifyFailed(String errMsg) { }
            });
        }
    }

    /**
     * Delivers at most one failure per pay call; with no pending callback the failure is dropped
     * silently.
     */
    private void purchaseFail(int error, String msg){
        if (m_PurchaseCallback != null) {
            m_PurchaseCallback.onFailed(error, msg);
            m_PurchaseCallback = null;
        }
    }

    private void purchaseCancel(){
        if (m_PurchaseCallback != null) {
            m_PurchaseCallback.onCancel();
            m_PurchaseCallback = null;
        }
    }

    private void consumeOrder(Purchase purchase){
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // The consume outcome is only logged; a failed consume leaves the purchase owned for the
        // next scan.
        m_BillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LeyoLogUtil.logI("google consume order is success");
                } else {
                    LeyoLogUtil.logE("google consume order is failed, detail -> code:" + billingResult.getResponseCode() + ", msg:" + billingResult.getDebugMessage());
                }
            }
        });
    }


    /**
     * 通过skuid在已经拉取的商品集合中获取商品数据，如果没有则去拉取
     * @param skuId
     * @return
     */
    private SkuDetails getProductInfo(String skuId) {
        // Linear search of the cached list. A loaded list without skuId returns null without
        // pulling again; an unloaded one starts an async pull with the cached ids and returns null
        // now, so that pay fails with -102 and must be retried after the pull finishes.
        if (m_ProductList != null && m_ProductList.size() > 0) {
            for (int i = 0; i< m_ProductList.size(); i++) {
                SkuDetails sku = m_ProductList.get(i);
                if (skuId.equals(sku.getSku())) {
                    return sku;
                }
            }
        } else {
            if( m_CacheNeedPullProductList != null ){
                pullProductInfoList(m_CacheNeedPullProductList, null);
            }
        }
        return null;
    }


    /**
     * 通过商品列表拉取商品信息
     * @param skuIds
     */
    public void pullProductInfoList(List<String> skuIds, LeyoGooglePayProductListCallback callback){
        // The ids and callback are cached even when no query follows; in the not-connected and
        // already-pulled branches the callback is never called.
        m_CacheNeedPullProductList = skuIds;
        m_PullProductCallback = callback;
        LeyoLogUtil.logI("pullProductInfoList start: " + skuIds);
        if (!m_IsClientConnected) {
            LeyoLogUtil.logE("客户端还未与google商店建立好连接");
        }
        else if (m_ProductList != null) {
            LeyoLogUtil.logE("商品已经拉取过了，无需重复拉取");
        }
        else {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);

            m_BillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (m_IsDebug) {
                                LeyoLogUtil.logI("pullProductInfoList: " + skuDetailsList);
                            }
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && skuDetailsList != null) {
                                // The list is cached permanently, so later pulls take the
                                // already-pulled branch and a changed id list is never fetched.
                                m_ProductList = skuDetailsList;
                                if (m_PullProductCallback != null) {
                                    m_PullProductCallback.onSuccess(m_ProductList);
                                }
                            } else {
                                if(m_PullProductCallback != null ){
                                    m_PullProductCallback.onFailed(billingResult.getDebugMessage());
                                }
                                LeyoLogUtil.logE("未拉取到任何商品,code: " + billingResult.getResponseCode() + " ,msg: " + billingResult.getDebugMessage());
                            }
                            // Cleared after either outcome so a later pull cannot reuse this
                            // callback.
                            m_PullProductCallback = null;
                        }
                    }
            );
        }
    }


    /**
     * 发起支付
     * @param skuId
     * @param price
     * @param orderId
     * @param roleId
     * @param callback
     */
    public void pay(String skuId,
                    double price,
                    String orderId,
                    String roleId,
                    LeyoGooglePayPurchaseCallback callback) {
        // Succeeds only for a product already in the cached details list; otherwise the flow is
        // never launched.
        SkuDetails skuDetails = getProductInfo(skuId);
        if (skuDetails != null) {
            // Price and callback are stored before launching because the result arrives later
            // through the PurchasesUpdatedListener.
            mPrice = price;
            m_PurchaseCallback = callback;
            // The price is also persisted under the product id for the callback-less verification
            // path in purchaseSuccess.
            SPUtil.setDoubleSP(mActivity, skuId, price);

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(roleId)
                    .setObfuscatedProfileId(orderId)
                    .setSkuDetails(skuDetails).build();
            // The purchase outcome is delivered later through the PurchasesUpdatedListener, not
            // through this return value.
            BillingResult billingResult = m_BillingClient.launchBillingFlow(mActivity, billingFlowParams);
            billingResult.getResponseCode();
        } else {
            LeyoLogUtil.logE("不存在的商品");
            // The callback is called without a null check here, unlike the store-driven paths,
            // which check it first.
            callback.onFailed(-102, "不存在的商品");
        }
    }
}
