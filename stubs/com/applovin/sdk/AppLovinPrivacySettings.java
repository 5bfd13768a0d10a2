/* Stand-in for AppLovin's AppLovinPrivacySettings: keeps the flags in public statics (stubs/, not the real SDK). */
package com.applovin.sdk;

import android.content.Context;

/** Each flag is null until its setter runs; the context is not used and may be null. */
public class AppLovinPrivacySettings {
    public static Boolean isAgeRestrictedUser;
    public static Boolean hasUserConsent;
    public static Boolean doNotSell;

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        isAgeRestrictedUser = value;
    }

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }
}
