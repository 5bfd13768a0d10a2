/*
 * Reads the country and currency codes of the device's default locale.
 */
package com.vellalia.sdk.abroad.utils;

import java.util.Currency;
import java.util.Locale;

/**
 * Country and currency of the device's locale.
 */
public class BasicInfoUtil {

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getCurrencyCode() {
        // A locale without a country makes Currency.getInstance throw IllegalArgumentException.
        return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    }
}
