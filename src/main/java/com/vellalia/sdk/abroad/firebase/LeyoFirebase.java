package com.vellalia.sdk.abroad.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vellalia.sdk.abroad.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Logs events to Firebase Analytics. initSDK must run first; logEvent drops events (with an
 * error log) before it.
 */
public class LeyoFirebase {

    /**
     * Ad revenue goes out as ad_impression with its value and currency.
     */
    private static final String EVENT_AD_REVENUE = "ad_impression";
    private static final String PARAM_VALUE = "value";
    private static final String PARAM_CURRENCY = "currency";
    private static final String AD_REVENUE_CURRENCY = "USD";

    private static LeyoFirebase instance;

    private FirebaseAnalytics mFirebaseAnalytics;

    public static LeyoFirebase getInstance() {
        if (instance == null) {
            synchronized (LeyoFirebase.class) {
                if (instance == null) {
                    instance = new LeyoFirebase();
                }
            }
        }
        return instance;
    }

    public void initSDK(Activity activity) {
        if (activity == null) {
            Logger.error("Firebase initSDK: activity is null");
            return;
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * revenue is taken to be in US dollars. A null activity falls back to the one given
     * to initSDK.
     */
    public void adsRevenueEvent(Activity activity, double revenue) {
        FirebaseAnalytics analytics = activity != null ? FirebaseAnalytics.getInstance(activity) : mFirebaseAnalytics;
        if (analytics == null) {
            Logger.error("Firebase adsRevenueEvent dropped: initSDK has not run");
            return;
        }
        Bundle params = new Bundle();
        params.putDouble(PARAM_VALUE, revenue);
        params.putString(PARAM_CURRENCY, AD_REVENUE_CURRENCY);
        analytics.logEvent(EVENT_AD_REVENUE, params);
    }

    /**
     * Logs eventName with the top-level fields of jsonText as params: whole numbers as long,
     * other numbers as double, anything else (booleans, nested objects and arrays) as its text;
     * JSON null fields are left out. Empty, null or malformed text (the last one logged as an
     * error) sends the event with no params (a null Bundle).
     */
    public void logEvent(String eventName, String jsonText) {
        if (mFirebaseAnalytics == null) {
            Logger.error("Firebase event " + eventName + " dropped: initSDK has not run");
            return;
        }
        Bundle params = null;
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                JSONObject object = new JSONObject(jsonText);
                params = new Bundle();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = object.get(key);
                    if (value == JSONObject.NULL) {
                        continue;
                    }
                    if (value instanceof Integer || value instanceof Long) {
                        params.putLong(key, ((Number) value).longValue());
                    } else if (value instanceof Number) {
                        params.putDouble(key, ((Number) value).doubleValue());
                    } else {
                        params.putString(key, value.toString());
                    }
                }
            } catch (JSONException e) {
                Logger.error("Firebase logEvent " + eventName + ": bad JSON " + e.getMessage());
                params = null;
            }
        }
        mFirebaseAnalytics.logEvent(eventName, params);
    }
}
