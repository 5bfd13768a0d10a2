package com.vellalia.sdk.abroad.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;
import com.vellalia.sdk.abroad.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts AppsFlyer and logs in-app events to it. initSDK must run first: the events without an
 * Activity argument use the context it keeps, and are dropped (with an error log) before it.
 */
public class LeyoAppsFlyer {

    private static final String EVENT_LOGIN = "af_login";
    private static final String EVENT_PURCHASE = "af_purchase";
    private static final String EVENT_REWARD = "reward";
    private static final String KEY_ORDER_ID = "af_order_id";
    private static final String KEY_CONTENT_ID = "af_content_id";
    private static final String KEY_REVENUE = "af_revenue";
    private static final String KEY_CURRENCY = "af_currency";
    private static final String KEY_CURRENCY_CODE = "currency_code";
    private static final String KEY_VIRTUAL_COIN_NAME = "virtual_coin_name";
    private static final String KEY_REWARD_VALUE = "reward_value";
    /**
     * Prices given to purchaseEvent are taken to be in this currency.
     */
    private static final String PURCHASE_CURRENCY = "USD";

    private static LeyoAppsFlyer instance;

    private Context mContext;

    public static LeyoAppsFlyer getInstance() {
        if (instance == null) {
            synchronized (LeyoAppsFlyer.class) {
                if (instance == null) {
                    instance = new LeyoAppsFlyer();
                }
            }
        }
        return instance;
    }

    /**
     * Initialises and starts AppsFlyer with devKey. An empty devKey or a null activity is
     * reported as onError(-1, ...) without touching AppsFlyer.
     */
    public void initSDK(Activity activity, String devKey, final LeyoAppsFlyerInitCallback callback) {
        if (activity == null || TextUtils.isEmpty(devKey)) {
            Logger.error("AppsFlyer initSDK: activity or devKey is empty");
            if (callback != null) {
                callback.onError(-1, "activity or devKey is empty");
            }
            return;
        }
        mContext = activity.getApplicationContext();
        AppsFlyerLib.getInstance().init(devKey, null, mContext);
        AppsFlyerLib.getInstance().start(activity, devKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.info("AppsFlyer started");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logger.error("AppsFlyer start error: " + code + " " + msg);
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * Logs eventName with the top-level fields of jsonText as its values. Empty, null or malformed
     * text (the last one logged as an error) gives an empty map; JSON null fields are left out,
     * nested objects and arrays are sent as their JSON text.
     */
    public void logEvent(Activity activity, String eventName, String jsonText) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                JSONObject object = new JSONObject(jsonText);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = object.get(key);
                    if (value == JSONObject.NULL) {
                        continue;
                    }
                    if (value instanceof JSONObject || value instanceof JSONArray) {
                        value = value.toString();
                    }
                    values.put(key, value);
                }
            } catch (JSONException e) {
                Logger.error("AppsFlyer logEvent " + eventName + ": bad JSON " + e.getMessage());
            }
        }
        send(activity != null ? activity : mContext, eventName, values);
    }

    public void loginEvent() {
        send(mContext, EVENT_LOGIN, new HashMap<String, Object>());
    }

    /**
     * price is a decimal number of US dollars, e.g. "1.99"; a price that is not a number
     * is logged as an error and nothing is sent.
     */
    public void purchaseEvent(String orderId, String productId, String price) {
        double revenue;
        try {
            revenue = Double.parseDouble(price);
        } catch (NumberFormatException | NullPointerException e) {
            Logger.error("AppsFlyer purchaseEvent: bad price " + price);
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put(KEY_ORDER_ID, orderId);
        values.put(KEY_CONTENT_ID, productId);
        values.put(KEY_REVENUE, revenue);
        values.put(KEY_CURRENCY, PURCHASE_CURRENCY);
        send(mContext, EVENT_PURCHASE, values);
    }

    /**
     * Values are sent as the strings given.
     */
    public void rewardEvent(String currencyCode, String virtualCoinName, String rewardValue) {
        Map<String, Object> values = new HashMap<>();
        values.put(KEY_CURRENCY_CODE, currencyCode);
        values.put(KEY_VIRTUAL_COIN_NAME, virtualCoinName);
        values.put(KEY_REWARD_VALUE, rewardValue);
        send(mContext, EVENT_REWARD, values);
    }

    private void send(Context context, String eventName, Map<String, Object> values) {
        if (context == null) {
            Logger.error("AppsFlyer event " + eventName + " dropped: initSDK has not run");
            return;
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }
}
