package com.vellalia.sdk.abroad.thirdPartyAd.callback;

/**
 * Events of the banner ad. Failures carry the ad SDK's error code (as text) and message.
 */
public interface LeyoBannerAdCallback {

    void onBannerAdLoaded();

    void onBannerAdLoadFailed(String code, String msg);

    /**
     * The banner is on screen; revenue is the displayed ad's own revenue.
     */
    void onBannerAdDisplayed(double revenue);

    void onBannerAdDisplayFailed(String code, String msg);

    void onBannerAdClicked();

    void onBannerAdHidden();

}
