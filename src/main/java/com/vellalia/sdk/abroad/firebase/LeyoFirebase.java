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
 * Logs events to Firebase Analytics. Events logged before initSDK are dropped, not queued.
 */
public class LeyoFirebase {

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
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Logs ad_impression with revenue as its value, in US dollars.
     */
    public void adsRevenueEvent(Activity activity, double revenue) {
        Bundle params = new Bundle();
        params.putDouble("value", revenue);
        params.putString("currency", "USD");
        FirebaseAnalytics.getInstance(activity).logEvent("ad_impression", params);
    }

    /**
     * Logs eventName with the top-level fields of jsonText as params: numbers as double or long
     * as they come, anything else as its text. Empty or malformed text (the latter logged) sends
     * a null Bundle.
     */
    public void logEvent(String eventName, String jsonText) {
        if (mFirebaseAnalytics == null) {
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
                    if (value instanceof Double) {
                        params.putDouble(key, (Double) value);
                    } else if (value instanceof Number) {
                        params.putLong(key, ((Number) value).longValue());
                    } else {
                        params.putString(key, String.valueOf(value));
                    }
                }
            } catch (JSONException e) {
                Logger.error("Firebase logEvent " + eventName + ": " + e.getMessage());
            }
        }
        mFirebaseAnalytics.logEvent(eventName, params);
    }
}
