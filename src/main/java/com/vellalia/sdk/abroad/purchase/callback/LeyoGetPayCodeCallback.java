/*
 * Reports a pay-code lookup: the code on success, error text otherwise.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoGetPayCodeCallback {
    void onSuccess(String payCode);
    void onFailed(String errorInfo);
}
