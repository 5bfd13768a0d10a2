/* Stand-in for AppLovin MAX's MaxAd: one impression's revenue (stubs/, not the real SDK). */
package com.applovin.mediation;

/**
 * Made by the stand-in ads for each load and impression.
 */
public class MaxAd {
    private final double revenue;

    public MaxAd(double revenue) {
        this.revenue = revenue;
    }

    public double getRevenue() {
        return revenue;
    }
}
