/* Stand-in for AppLovin MAX's MaxAd: one impression's plain data (stubs/, not the real SDK). */
package com.applovin.mediation;

/**
 * Made by the stand-in ads for each load and impression. No ad network serves these ads, so the
 * network name and both placements stay null.
 */
public class MaxAd {
    private final String adUnitId;
    private final String format;
    private final double revenue;
    private String networkName;
    private String placement;
    private String networkPlacement;

    public MaxAd(String adUnitId, String format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getFormat() {
        return format;
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }
}
