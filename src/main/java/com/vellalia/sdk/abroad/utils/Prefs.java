/*
 * Reads and writes strings in one private SharedPreferences file, and keeps product prices there
 * as text under a key built from the product id.
 */
package com.vellalia.sdk.abroad.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences: the install's id, login data, local orders and product prices.
 */
public class Prefs {

    private static final String PREFS_NAME = "leyo_game_sdk";

    /**
     * The product id is appended to this prefix, giving one key per product.
     */
    private static final String PRODUCT_PRICE = "leyo_product_price_";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return get(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    /**
     * 0 when no price was saved for the product.
     */
    public static double getProductPrice(Context context, String productId) {
        String price = getString(context, PRODUCT_PRICE + productId);
        // Prices are stored through String.valueOf, so 4.99 is kept as "4.99" and parsed back to
        // the same double.
        return price.isEmpty() ? 0 : Double.parseDouble(price);
    }

    public static void saveProductPrice(Context context, String productId, double price) {
        putString(context, PRODUCT_PRICE + productId, String.valueOf(price));
    }
}
