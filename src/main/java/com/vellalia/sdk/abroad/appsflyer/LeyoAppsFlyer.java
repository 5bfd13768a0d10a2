/*
 * Wraps AppsFlyerLib. initSDK stores the activity, then initialises and starts the library with
 * the dev key and reports the start result to a callback. logEvent turns a JSON object's top-level
 * fields into an event's values. loginEvent, purchaseEvent and rewardEvent send fixed event names
 * with their own value maps through the stored activity.
 */
package com.vellalia.sdk.abroad.appsflyer;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;
import com.vellalia.sdk.abroad.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Starts AppsFlyer and logs in-app events to it. initSDK must run first: the events without an
 * Activity argument use the Activity it keeps.
 */
public class LeyoAppsFlyer {

    private static LeyoAppsFlyer instance;

    /**
     * Set by initSDK; loginEvent, purchaseEvent and rewardEvent log against it.
     */
    private Activity mActivity;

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
     * Initialises and starts AppsFlyer with devKey; the result goes to callback.
     */
    public void initSDK(Activity activity, String devKey, final LeyoAppsFlyerInitCallback callback) {
        mActivity = activity;
        // init runs before start and passes null for the conversion data listener.
        AppsFlyerLib.getInstance().init(devKey, null, activity);
        AppsFlyerLib.getInstance().start(activity, devKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                // callback is used without a null check, so callers must pass one.
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                Logger.error("AppsFlyer start error: " + code + " " + msg);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Logs eventName with the top-level fields of jsonText as its values; empty text gives no
     * values.
     */
    public void logEvent(Activity activity, String eventName, String jsonText) {
        Map<String, Object> values = new HashMap<>();
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                // The JSONObject constructor parses the whole text first, so malformed text leaves
                // values empty and the event is still logged with no values. Example:
                // {"level":3,"mode":"hard"} gives level=3 and mode="hard".
                JSONObject object = new JSONObject(jsonText);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, object.get(key));
                }
            } catch (JSONException e) {
                Logger.error("AppsFlyer logEvent " + eventName + ": " + e.getMessage());
            }
        }
        AppsFlyerLib.getInstance().logEvent(activity, eventName, values);
    }

    public void loginEvent() {
        AppsFlyerLib.getInstance().logEvent(mActivity, "af_login", new HashMap<String, Object>());
    }

    /**
     * price is a decimal number of US dollars, e.g. "1.99".
     */
    public void purchaseEvent(String orderId, String productId, String price) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_order_id", orderId);
        values.put("af_content_id", productId);
        // parseDouble turns "1.99" into 1.99. Text that is not a number, such as "$1.99", throws
        // NumberFormatException, and nothing is logged.
        values.put("af_revenue", Double.parseDouble(price));
        values.put("af_currency", "USD");
        AppsFlyerLib.getInstance().logEvent(mActivity, "af_purchase", values);
    }

    public void rewardEvent(String currencyCode, String virtualCoinName, String rewardValue) {
        Map<String, Object> values = new HashMap<>();
        values.put("currency_code", currencyCode);
        values.put("virtual_coin_name", virtualCoinName);
        // rewardValue is sent as the given text, not parsed into a number.
        values.put("reward_value", rewardValue);
        AppsFlyerLib.getInstance().logEvent(mActivity, "reward", values);
    }
}
