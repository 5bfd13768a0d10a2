package com.vellalia.sdk.abroad.thirdPartyAd.callback;

/**
 * Events of one interstitial ad. Failures carry the ad SDK's error code (as text) and message.
 */
public interface LeyoInterAdCallback {

    void onInterAdLoaded();

    void onInterAdLoadFailed(String code, String msg);

    /**
     * The ad is on screen; revenue is the displayed ad's own revenue.
     */
    void onInterAdDisplayed(double revenue);

    void onInterAdDisplayFailed(String code, String msg);

    void onInterAdClicked();

    void onInterAdHidden();

}
