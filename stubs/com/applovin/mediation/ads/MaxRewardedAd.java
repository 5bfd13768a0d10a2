/* Stand-in for AppLovin MAX's MaxRewardedAd: loads and shows at once, on the caller's thread (stubs/, not the real SDK). */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    /** Revenue of the next impressions of every stand-in ad (rewarded, interstitial, banner). */
    public static double revenue = 0.0;
    /** Test hook: while true, every load fails with no fill. */
    public static boolean noFill = false;

    private static final Map<String, MaxRewardedAd> ADS = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** One ad per ad unit id, kept for the life of the process. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = ADS.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            ADS.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        if (noFill) {
            ready = false;
            listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill"));
            return;
        }
        ready = true;
        listener.onAdLoaded(new MaxAd(revenue));
    }

    public boolean isReady() {
        return ready;
    }

    /** Displayed, revenue paid, rewarded, hidden; the ad is used up before the first of these. */
    public void showAd() {
        if (!ready) {
            listener.onAdDisplayFailed(null, new MaxError(-1, "No ad loaded for " + adUnitId));
            return;
        }
        ready = false;
        MaxAd ad = new MaxAd(revenue);
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        listener.onUserRewarded(ad, new MaxReward());
        listener.onAdHidden(ad);
    }
}
