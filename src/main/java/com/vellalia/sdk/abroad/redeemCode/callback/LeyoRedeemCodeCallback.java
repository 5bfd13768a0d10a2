/*
 * Callback contract for the result of redeeming a code, successful or failed.
 */
package com.vellalia.sdk.abroad.redeemCode.callback;

public interface LeyoRedeemCodeCallback {

    void onSuccess(String mailMsg);

    void onFailed(String code, String msg);

}
