/*
 * Callback contract through which a purchase flow reports its success, its failure or a user
 * cancellation.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.vellalia.sdk.abroad.purchase.bean.LeyoPurchaseBean;

public interface LeyoPurchaseCallback {

    void onPurchaseSuccess(LeyoPurchaseBean purchaseBean);

    void onPurchaseFailed(String msg);

    void onPurchaseCancel();

}
