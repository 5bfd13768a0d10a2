/*
 * Result of a Play purchase: the completed purchase, a cancel, or a failure code and message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.android.billingclient.api.Purchase;

public interface LeyoGooglePayPurchaseCallback {
    void onSuccess(Purchase purchase);

    void onCancel();

    void onFailed(int code, String msg);
}
