/* Stand-in for AppLovin MAX's MaxRewardedAdListener: adds the reward event (stubs/, not the real SDK). */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
