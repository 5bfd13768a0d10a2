package com.vellalia.sdk.abroad.purchase.callback;

/**
 * The unconsumed orders as {"data":[...]}.
 */
public interface LeyoQueryOrderCallback {
    void onResult(String orders);
}
