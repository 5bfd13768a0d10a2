package com.vellalia.sdk.abroad.thirdPartyAd.callback;

/**
 * Events of one rewarded video. Failures carry the ad SDK's error code (as text) and message.
 */
public interface LeyoRewardVideoAdCallback {

    void onRewardVideoAdLoaded();

    void onRewardVideoAdLoadFailed(String code, String msg);

    /**
     * The video is on screen; revenue is the latest rewarded revenue the SDK has been told of.
     */
    void onRewardVideoAdStarted(double revenue);

    void onRewardVideoAdDisplayFailed(String code, String msg);

    void onRewardVideoAdClicked();

    /**
     * The user has earned the reward.
     */
    void onRewardVideoAdCompleted();

    void onRewardVideoAdClosed();

}
