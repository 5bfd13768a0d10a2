/*
 * Reports ad revenue, purchase revenue and custom analytics events for the logged-in user to the
 * server. rewardEvent and purchaseEvent both pass through unifyEvent, which uses the LeyoEventType
 * tag to pick the JSON field and the endpoint. event sends a free-form name and value. Each send
 * first needs a non-null Activity and a login reported by LeyoGameServerLogin, then posts JSON
 * with the app id, version and token headers from getHeaders. Outcomes are only logged, so callers
 * never learn whether a report arrived.
 */
package com.vellalia.sdk.abroad.event;

import android.app.Activity;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.config.LeyoGameServerUrl;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoEvent {

    private static LeyoEvent instance;

    /**
     * Creates the shared instance the first time it is asked for; later calls return that same
     * object.
     */
    public static LeyoEvent getInstance() {
        if (instance == null) {
            synchronized (LeyoEvent.class) {
                instance = new LeyoEvent();
            }
        }
        return instance;
    }

    /**
     * 广告收益事件(原始)
     *
     * @param activity
     * @param ecpm     ecpm
     */
    public void rewardEvent(Activity activity, double ecpm) {
        // The ecpm goes out as the ecpm field to the ads endpoint, together with uid and currency.
        unifyEvent(activity, LeyoEventType.Ads, ecpm);
    }

    /**
     * 内购收益事件(原始)
     *
     * @param activity
     * @param amount   收益价格
     */
    public void purchaseEvent(Activity activity, double amount) {
        // The amount goes out as the amount field to the purchase endpoint, together with uid and
        // currency.
        unifyEvent(activity, LeyoEventType.Purchase, amount);
    }

    /**
     * 统一事件
     *
     * @param activity
     * @param event_name
     * @param value
     */
    private void unifyEvent(Activity activity, String event_name, double value) {
        // Both guards only log and return; no request is built and the caller gets no signal.
        if (activity == null) {
            Logger.error("LeyoBI event: activity is null");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("LeyoBI event: user do not login");
            return;
        }

        try {
            String url = "";

            JSONObject params = new JSONObject();
            // The uid is read from the login singleton at send time, not cached here.
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());

            // The tag picks both the field name and the URL. Ads sends {uid, ecpm, currency}, e.g.
            // ecpm 12.5; purchase sends {uid, amount, currency}.
            if (event_name.equals(LeyoEventType.Ads)) {
                params.put("ecpm", value);
                url = LeyoGameServerUrl.LEYO_ADS_EVENT_URL;
            } else if (event_name.equals(LeyoEventType.Purchase)) {
                params.put("amount", value);
                url = LeyoGameServerUrl.LEYO_PURCHASE_EVENT_URL;
            }

            // The device currency code is attached to both event types, so the server gets the
            // unit alongside the revenue value.
            params.put("currency", BasicInfoUtil.getCurrencyCode());

            // The response or error text reaches only the callbacks below, which log it tagged
            // with the event name.
            NetManager.getInstance(activity).doPostWithJson(url, params.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    Logger.info("LeyoBI " + event_name + " event onReqSuccess:\n" + result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Logger.info("LeyoBI " + event_name + " event onReqFailed:\n" + errorMsg);
                }
            });

        } catch (JSONException e) {
            // A failure while building the JSON is only printed; nothing is sent and the caller is
            // not told.
            e.printStackTrace();
        }
    }

    /**
     * 自定义事件
     *
     * @param activity
     * @param event_name
     * @param event_value
     */
    public void event(Activity activity, String event_name, String event_value) {
        if (activity == null) {
            Logger.error("LeyoBI event: activity is null");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.error("LeyoBI event: user do not login");
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());
            // The name and value are forwarded as given, with no validation or length check here.
            params.put("event_name", event_name);
            params.put("event_value", event_value);
            NetManager.getInstance(activity).doPostWithJson(LeyoGameServerUrl.LEYO_CUSTOM_EVENT_URL, params.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    Logger.info("LeyoBI " + event_name + " event onReqSuccess:\n" + result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Logger.info("LeyoBI " + event_name + " event onReqFailed:\n" + errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the three headers that identify the app, its version and the login session. The token
     * is looked up through the Activity on every call, so each request uses the current login.
     */
    private HashMap getHeaders(Activity activity) {
        HashMap headers = new HashMap<String, String>();

        headers.put("X-LEYO-APP-ID", LeyoGameSDK.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        headers.put("X-LEYO-TOKEN", LeyoGameServerLogin.getInstance().getLoginToken(activity));

        return headers;
    }
}
