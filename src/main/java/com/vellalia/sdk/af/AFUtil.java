/*
 * Static wrapper that forwards AppsFlyer calls to the LeyoAppsFlyer singleton. initSDK stores the
 * activity that afLogEvent later passes along, so it must run before any events are logged.
 * Purchase revenue is converted from hundredths to whole units before it is sent.
 */
package com.vellalia.sdk.af;

import android.app.Activity;
import android.util.Log;

import com.vellalia.sdk.Contants;
import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;

import org.json.JSONObject;

public class AFUtil {
    private static String TAG="system.out";
    private static String currencyCode;
    private static Activity mActivity;
    public static void initSDK(Activity activity){
        mActivity=activity;
        Log.v(TAG,"------->>>>>>>>AFUtil initSDK........... ");
        // Both the success and the error callback take no action, so the result of initialization
        // is not reported to callers.
        LeyoAppsFlyer.getInstance().initSDK(mActivity, Contants.AF_DEV_KEY, new LeyoAppsFlyerInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }
    public static void afLogEvent(String event, JSONObject obj){
        // A null payload is sent as an empty string instead of "null".
        if (obj == null) {
            LeyoAppsFlyer.getInstance().logEvent(mActivity, event, "");
        } else {
            LeyoAppsFlyer.getInstance().logEvent(mActivity, event, obj.toString());
        }
    }
    public static void loginEvent(){
        LeyoAppsFlyer.getInstance().loginEvent();
    }

    public static void purchaseEvent(String orderId, String productId, String revenue) {
        // Revenue arrives as a count of hundredths, so "499" becomes 4.99 and is sent as "4.99"; a
        // non-numeric string throws NumberFormatException.
        double price = Double.parseDouble(revenue)/ 100.0;
        LeyoAppsFlyer.getInstance().purchaseEvent(orderId, productId, price + "");
    }

    public static void rewardEvent(String currencyCode,String virtualCoinName,String rewardValue) {
        LeyoAppsFlyer.getInstance().rewardEvent(currencyCode,virtualCoinName,rewardValue);
    }

}
