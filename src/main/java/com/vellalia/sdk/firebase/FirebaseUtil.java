/*
 * Static wrapper around LeyoFirebase. initSDK stores the activity that totalAdsRevenueEvent passes
 * on, so it must run first; logEvent sends its payload as a JSON string, or as an empty string
 * when the payload is null.
 */
package com.vellalia.sdk.firebase;

import android.app.Activity;

import com.vellalia.sdk.abroad.firebase.LeyoFirebase;

import org.json.JSONObject;

public class FirebaseUtil {
    private static Activity mActivity;
    public static void initSDK(Activity activity){
        mActivity=activity;
        LeyoFirebase.getInstance().initSDK(mActivity);
    }
    public static void totalAdsRevenueEvent(double revenue){
        LeyoFirebase.getInstance().adsRevenueEvent(mActivity,revenue);
    }
    public static void logEvent(String event, JSONObject obj){
        if (obj==null) {
            LeyoFirebase.getInstance().logEvent(event,"");
        }else {
            LeyoFirebase.getInstance().logEvent(event,obj.toString());
        }
    }

}
