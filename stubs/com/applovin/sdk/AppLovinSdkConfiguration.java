/* Stand-in for AppLovin's AppLovinSdkConfiguration: the country code only (stubs/, not the real SDK). */
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }

    /** The default locale's country at the time of the call. */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
