/* Stand-in for AppLovin MAX's MaxInterstitialAd: loads and shows at once, on the caller's thread (stubs/, not the real SDK). */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        listener.onAdLoaded(new MaxAd(MaxRewardedAd.revenue));
    }

    public boolean isReady() {
        return ready;
    }

    /** Displayed then hidden; the ad is used up before either. */
    public void showAd(Activity activity) {
        if (!ready) {
            listener.onAdDisplayFailed(null, new MaxError(-1, "No ad loaded for " + adUnitId));
            return;
        }
        ready = false;
        MaxAd ad = new MaxAd(MaxRewardedAd.revenue);
        listener.onAdDisplayed(ad);
        listener.onAdHidden(ad);
    }
}
