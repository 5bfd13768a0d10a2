package com.vellalia.sdk.abroad.redeemCode.callback;

public interface LeyoRedeemCodeSwitchCallback {

    /**
     * The server's is_open value; 0 also when the switch could not be read.
     */
    void onResult(int state);
}
