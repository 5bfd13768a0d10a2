/*
 * Holds the one ThinkingAnalyticsSDK instance that initSDK creates and sends every event through
 * track, which drops events until initSDK has run. initSDK sets the app id and server URL, turns
 * on track logging, adds a Channel super property and enables automatic install, start, end,
 * screen, click and crash events. purchaseEvent builds its properties from shared Contants values,
 * and setSuperProperties parses a JSON string.
 */
package com.vellalia.sdk.ta;

import android.app.Application;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.vellalia.sdk.Contants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDKUtil {
    private static ThinkingAnalyticsSDK thinkingAnalyticsSDK;

    public static String accountId;
    public static String distinctId;
    private static String TAG="LeyoGameSDK";


    public static void initSDK(Application application){
        TDConfig config = TDConfig.getInstance(application, Contants.TA_APP_ID, Contants.TA_SERVER_URL);
        thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(config);
        ThinkingAnalyticsSDK.enableTrackLog(true);
        try {
            JSONObject object = new JSONObject();
            object.put("Channel", Contants.CHANNEL);
            // Super properties are attached to every later event, so each event carries the
            // channel.
            thinkingAnalyticsSDK.setSuperProperties(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These six auto-tracked types are recorded by the SDK without any track call.
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        thinkingAnalyticsSDK.enableAutoTrack(eventTypeList);

    }



    /**
     * Product, price, amount and currency always come from the static Contants fields, not from
     * the arguments. state and reason are added only when they are non-empty, so
     * purchaseEvent("success", "") sends state without reason.
     */
    public static void purchaseEvent(String state, String reason) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("product_id", Contants.PRODUCT_ID);
            properties.put("price", Contants.PRICE);
            properties.put("huobi_jine", Contants.PAY_MONEY);
            properties.put("huobi_zhonglei", Contants.CURRENCY_CODE);

            if (!TextUtils.isEmpty(state)) {
                properties.put("state", state);
            }
            if (!TextUtils.isEmpty(reason)) {
                properties.put("reason", reason);
            }

            track("purchase", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public static void setSuperProperties(String superProperties) {
        try {
            // A null or empty string, or a call made before initSDK, does nothing. Malformed JSON
            // is caught and printed, and the existing super properties stay as they were.
            if (!TextUtils.isEmpty(superProperties)&&thinkingAnalyticsSDK!=null) {
                JSONObject object=new JSONObject(superProperties);
                thinkingAnalyticsSDK.setSuperProperties(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void track(String event, JSONObject properties) {
        // Events sent before initSDK are dropped without an error.
        if (thinkingAnalyticsSDK!=null) {
            thinkingAnalyticsSDK.track(event, properties);
        }
    }
}
