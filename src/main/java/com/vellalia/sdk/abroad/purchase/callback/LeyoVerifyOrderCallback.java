/*
 * Callback contract for the result of verifying an order, successful or failed.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoVerifyOrderCallback {

    void onVerifySuccess(String productId, String orderId, double revenue, boolean isSubscription);

    void onVerifyFailed(String msg);

}
