/*
 * Receives a payment-method choice: the chosen PaymentItemBean, or a cancel.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.vellalia.sdk.abroad.purchase.bean.PaymentItemBean;

public interface LeyoPayWaySelectCallback {
    void onSelect(PaymentItemBean selectedPayment);
    void onCancel();
}
