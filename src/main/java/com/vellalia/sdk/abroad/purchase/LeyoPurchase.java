/*
 * Drives an in-app purchase from order creation to consumption through one shared instance, which
 * must be initialized after the game SDK is initialized and a user is logged in. initSDK has
 * GameServerPurchase check locally saved orders, then initializes GooglePayManager and stores the
 * outcome in isInit, which gates pullProductInfoList, pay, queryOrder and consume. pay creates a
 * server order, and handlePurchase then launches billing. A completed purchase is saved locally,
 * verified by the server, consumed and removed from local storage before the caller gets a
 * LeyoPurchaseBean. Verify failure, cancel and billing failure are reported both to the caller and
 * to the server through failOrder.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.utils.Logger;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.purchase.billing.GooglePayManager;
import com.vellalia.sdk.abroad.purchase.bean.LeyoPurchaseBean;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;

import java.util.List;

public class LeyoPurchase {
    private static LeyoPurchase instance;
    private Activity mActivity;
    /**
     * Amount from the most recent pay call, read later by handlePurchase once the server order
     * exists. It is shared across calls, so it holds whichever pay call ran last.
     */
    private double mPrice = 0;
    /**
     * Optional listener that is told the server order id before billing is launched.
     */
    private LeyoCreateOrderCallback mLeyoCreateOrderCallback;
    /**
     * Set only from the GooglePayManager init result, so it stays false until that callback runs,
     * and calls made right after initSDK still fail.
     */
    private boolean isInit = false;

    /**
     * Receipt JSON and signature of the last billing purchase, returned by the getters below. Both
     * are empty strings until one purchase succeeds.
     */
    private String mOriginalJson = "";
    private String mSignature = "";

    public static LeyoPurchase getInstance() {
        if (instance == null) {
            synchronized (LeyoPurchase.class) {
                instance = new LeyoPurchase();
            }
        }
        return instance;
    }


    public void initSDK(Activity activity,final LeyoPurchaseInitCallback cb) {
        // Both guards return without calling cb, so the caller hears nothing when the game SDK is
        // not initialized or no user is logged in.
        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.error("sdk not initialized");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("user not login");
            return;
        }

        this.mActivity = activity;
        // Locally saved orders are handed to GameServerPurchase before billing is set up.
        GameServerPurchase.getInstance().checkLocalOrders();
        GooglePayManager.getInstance().init(activity, new LeyoPurchaseInitCallback() {
            @Override
            public void onSuccess() {
                isInit = true;
                if(cb!= null){
                    cb.onSuccess();
                }
            }

            @Override
            public void onFailed(String msg) {
                // A failed init also resets a flag set by an earlier success, which disables the
                // other calls again.
                isInit = false;
                if(cb!= null){
                    cb.onFailed(msg);
                }
            }
        });
    }


    public void pullProductInfoList(List<String> productIds, final LeyoGooglePayProductListCallback callback) {
        // Without init the failure goes to the callback, if any. Otherwise the ids and callback
        // are passed straight to GooglePayManager.
        if (!isInit) {
            Logger.error("google sdk not initialized");
            if(callback != null){
                callback.onFailed("google sdk not initialized");
            }
            return;
        }
        GooglePayManager.getInstance().pullProductInfoList(productIds, callback);
    }


    public void setCreateOrderCallback(LeyoCreateOrderCallback callback) {
        mLeyoCreateOrderCallback = callback;
    }


    public void pay(final String productId, double amount, final LeyoPurchaseCallback purchaseCallback) {
        if (!isInit) {
            Logger.error("google sdk not initialized");
            if(purchaseCallback != null){
                purchaseCallback.onPurchaseFailed("google sdk not initialized");
            }
            return;
        }

        // The amount is stored here because handlePurchase reads it asynchronously, after the
        // server order is created.
        mPrice = amount;

        GameServerPurchase.getInstance().createOrder(productId,amount,new LeyoCreateOrderCallback(){

            @Override
            public void onSuccess(String orderId) {
                // The create-order listener runs before billing is launched with the new order id.
                if(mLeyoCreateOrderCallback != null){
                    mLeyoCreateOrderCallback.onSuccess(orderId);
                }
                handlePurchase(productId, orderId, purchaseCallback);
            }

            @Override
            public void onFailed(String msg) {
                if(purchaseCallback != null){
                    purchaseCallback.onPurchaseFailed(msg);
                }
            }
        });

    }


    private void handlePurchase(final String productId, final String orderId, final LeyoPurchaseCallback purchaseCallback) {
        // The user id passed to billing comes from the login state, looked up with the SDK's
        // activity, not with mActivity.
        GooglePayManager.getInstance().launchPurchase(productId,mPrice, orderId,LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()),new LeyoGooglePayPurchaseCallback() {
            @Override
            public void onSuccess(Purchase purchase) {
                // Only the first product in the purchase is used. The order id is read from the
                // purchase's account identifiers instead of the orderId argument.
                String _productId = purchase.getProducts().get(0);
                String _orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                Logger.debug("handlePurchase _productId: " + _productId + " ,_orderId: " + _orderId);
                String originalJson = purchase.getOriginalJson();
                mOriginalJson = originalJson;
                String signature = purchase.getSignature();
                mSignature = signature;
                // The receipt is saved locally before the verify call, so the purchase is on
                // record before the server is asked.
                GameServerPurchase.getInstance().saveLocalOrders(_productId,_orderId,originalJson,signature);
                GameServerPurchase.getInstance().verifyOrder(_productId, _orderId, originalJson, signature, new LeyoVerifyOrderCallback() {
                    @Override
                    public void onVerifySuccess(String _productId, String orderId, double amount, boolean isTestPackage) {
                        // Success first consumes the order, then deletes its local record, and
                        // only then notifies the caller. consume does nothing if isInit has become
                        // false.
                        consume(orderId);
                        GameServerPurchase.getInstance().deleteLocalOrders(_productId,orderId,originalJson, signature);
                        if(purchaseCallback!= null){
                            LeyoPurchaseBean bean = new LeyoPurchaseBean(_productId,orderId,amount,isTestPackage);
                            purchaseCallback.onPurchaseSuccess(bean);
                        }
                    }

                    @Override
                    public void onVerifyFailed(String msg) {
                        if(purchaseCallback!= null){
                            purchaseCallback.onPurchaseFailed(msg);
                        }
                        // Here orderId is the handlePurchase argument. Verify failure, cancel and
                        // billing failure pass the codes "7", "5" and "4" to failOrder, each after
                        // the caller's callback.
                        GameServerPurchase.getInstance().failOrder("7",orderId,msg);
                    }
                });
            }

            @Override
            public void onCancel() {
                if(purchaseCallback!= null){
                    purchaseCallback.onPurchaseCancel();
                }
                GameServerPurchase.getInstance().failOrder("5",orderId,"user cacel pay!");
            }

            @Override
            public void onFailed(int code, String msg) {
                if(purchaseCallback!= null){
                    purchaseCallback.onPurchaseFailed(msg);
                }
                // The billing error code is not forwarded; only msg reaches the caller and the
                // server.
                GameServerPurchase.getInstance().failOrder("4",orderId,msg);
            }
        });
    }


    public void queryOrder(final LeyoQueryOrderCallback cb) {
        // Unlike pay, a missing init only logs here, and cb is never called.
        if (!isInit) {
            Logger.error("google sdk not initialized");
            return;
        }
        GameServerPurchase.getInstance().queryOrder(cb);
    }



    /**
     * Also called from the verify-success path. Consuming is delegated to
     * GameServerPurchase.consumeOrder by order id.
     */
    public void consume(final String orderId) {
        if (!isInit) {
            Logger.error("google sdk not initialized");
            return;
        }

        GameServerPurchase.getInstance().consumeOrder(orderId);
    }

    /**
     * Called when the web pay page is left with back. No web-pay state is kept here, so the
     * return is only logged.
     */
    public void onEnjoyPayReturned() {
        Logger.info("LeyoPurchase onEnjoyPayReturned");
    }

    /**
     * Both getters return values from the last successful billing purchase, or "" if none has
     * succeeded.
     */
    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }



}
