package com.vellalia.sdk.abroad.thirdPartyAd.callback;

import com.applovin.mediation.MaxAd;

/**
 * Gets the raw ad of each rewarded impression whose revenue AppLovin MAX reports.
 */
public interface LeyoMaxRevenuePaidCallback {

    void onAdRevenuePaid(MaxAd ad);

}
