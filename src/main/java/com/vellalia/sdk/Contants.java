package com.vellalia.sdk;

/**
 * The game's ids, keys, channel, debug flag and event names. The ids and keys are placeholders
 * that each game replaces with its own.
 */
public class Contants {

    public static final String LEYO_GAME_ABROAD_APPID = "YOUR_APP_ID";
    public static final String LEYO_GAME_ABROAD_SECRET = "YOUR_APP_SECRET";

    public static final String CHANNEL = "google";

    public static final boolean isDebug = true;

    public static final String AF_DEV_KEY = "YOUR_AF_DEV_KEY";

    public static final String TA_APP_ID = "YOUR_TA_APP_ID";
    public static final String TA_SERVER_URL = "https://ta-receiver.example";

    public static final String APPLOVIN_REWARD_ID = "YOUR_REWARD_AD_UNIT_ID";

    // Ad event names
    public static final String CLICK_BUTTON = "ad_click_button";
    public static final String AD_START = "ad_start";
    public static final String AD_END = "ad_end";
    public static final String AD_ECPM = "ad_ecpm";

    // The purchase that ThinkingAnalyticsSDKUtil.purchaseEvent reports; the game sets them first.
    public static String PRODUCT_ID = "";
    public static double PRICE = 0;
    public static double PAY_MONEY = 0;
    public static String CURRENCY_CODE = "USD";
}
