/* Stand-in for AppLovin's AppLovinSdkConfiguration: what initialization hands its listener; it
   carries nothing here (stubs/, not the real SDK). */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
