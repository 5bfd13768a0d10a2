/*
 * Result of creating an order: the new order id, or an error message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoCreateOrderCallback {
    void onSuccess(String orderId);

    void onFailed(String errMsg);
}
