/* Stand-in for AppLovin MAX's MaxAdRevenueListener: told an impression's revenue (stubs/, not the real SDK). */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
