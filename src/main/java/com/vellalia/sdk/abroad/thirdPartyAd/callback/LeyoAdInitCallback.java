package com.vellalia.sdk.abroad.thirdPartyAd.callback;

/**
 * Told once the ad SDK has finished initializing; there is no failure callback.
 */
public interface LeyoAdInitCallback {

    void onInitialized();

}
