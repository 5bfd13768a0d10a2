/* Stand-in for AppLovin MAX's MaxAdView: a plain grey banner view that loads at once (stubs/, not the real SDK). */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onAdLoaded(new MaxAd(MaxRewardedAd.revenue));
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        listener = null;
    }
}
