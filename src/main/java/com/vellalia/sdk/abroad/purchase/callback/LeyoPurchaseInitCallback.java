/*
 * Result of starting purchases: success, or an error message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoPurchaseInitCallback {
    void onSuccess();

    void onFailed(String errMsg);
}
