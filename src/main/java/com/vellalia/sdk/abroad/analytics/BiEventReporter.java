/*
 * Sends ad revenue, purchase amounts and custom events from the logged-in user to the game
 * server's user API. Each send checks that the SDK is initialized and a user is logged in, puts
 * uid and user_id into a JSON body, then signs and encrypts it with ApiCrypto and posts it through
 * NetManager. A fresh nonce, second-based timestamp and session key are made per request, and
 * responses and failures are only logged.
 */
package com.vellalia.sdk.abroad.analytics;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.net.ApiCrypto;
import com.vellalia.sdk.abroad.config.LeyoGameServerUrl;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.utils.Logger;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class BiEventReporter {

    private static BiEventReporter instance;

    /**
     * Creates the single reporter on the first call and returns it on every later call.
     */
    public static BiEventReporter getInstance() {
        if (instance == null) {
            synchronized (BiEventReporter.class) {
                instance = new BiEventReporter();
            }
        }
        return instance;
    }


    public void reportAdRevenue(double ecpm) {
        // The pattern gives plain decimals with a dot in every locale, up to 16 fraction digits and
        // no trailing zeros. For example, 0.000125 becomes "0.000125" where String.valueOf would
        // give "1.25E-4", and 12.0 becomes "12".
        sendEvent("ads", new DecimalFormat("0.################", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(ecpm));
    }

    /**
     * String.valueOf uses Double.toString, so 0.0001 is sent as "1.0E-4" and 5.0 as "5.0", unlike
     * the plain format in reportAdRevenue.
     */
    public void reportPurchase(double paidUsd) {
        sendEvent("purchase", String.valueOf(paidUsd));
    }

    /**
     * Only called with "ads" or "purchase", which pick the value field and the endpoint; any other
     * type would leave the url empty and add no value field.
     */
    private void sendEvent(final String eventType, String value) {
        Logger.debug("SdkBI eventType: " + eventType);

        // Returns with no callback, so an event sent before init or login is dropped, not queued.
        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.debug("sdk not initialized");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.debug("user not login");
            return;
        }
        try {
            // 构造 JSON 数据
            JSONObject jsonData = new JSONObject();
            jsonData.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonData.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()));
            String url = "";
            if (eventType.equals("ads")) {
                jsonData.put("ecpm", value);
                url = LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.user/ads";
            } else if (eventType.equals("purchase")) {
                jsonData.put("amount", value);
                url = LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.user/purchase";
            }
            // Both event types are always labeled USD; no conversion is done here.
            jsonData.put("currency", "USD");

            // The signature is computed from the session key, nonce and timestamp before the
            // headers and the encryption, because both of those take sigHex.
            String nonce = ApiCrypto.randomString(16);
            long ts = System.currentTimeMillis() / 1000;
            String sessionKey = ApiCrypto.generateKey();
            String sigHex = ApiCrypto.createSign(sessionKey, nonce, ts);
            HashMap<String, String> headers = ApiCrypto.buildHeaders(eventType, sigHex, sessionKey, nonce, ts);
            String payloadB64 = ApiCrypto.encrypt(jsonData.toString(), sigHex, sessionKey);

            // The body is the encrypted string rather than the JSON itself.
            NetManager.getInstance(LeyoGameSDK.getInstance().getActivity()).doPostWithJson(url, payloadB64, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String resp) {
                    Logger.info("SdkBI " + eventType + " event onReqSuccess:\n" + resp);

                }

                @Override
                public void onReqFailed(String error) {
                    Logger.debug("SdkBI " + eventType + " event onReqFailed:\n" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("SdkBI Exception: " + e.getMessage());
        }

    }

    /**
     * Follows the same checks and signing steps as sendEvent, but posts to the custom_event
     * endpoint with the header type "event" and sends the value as the given string.
     */
    public void trackCustomEvent(final String eventName, final String eventValue) {
        if (!LeyoGameSDK.getInstance().isInit()) {
            Logger.debug("sdk not initialized");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            Logger.debug("user not login");
            return;
        }
        final String url = LeyoGameServerUrl.LEYO_HOST_URL + "/api/v2.user/custom_event";
        try {
            // 构造 JSON 数据
            JSONObject jsonData = new JSONObject();
            jsonData.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonData.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId(LeyoGameSDK.getInstance().getActivity()));
            jsonData.put("event_name", eventName);
            jsonData.put("event_value", eventValue);

            String nonce = ApiCrypto.randomString(16);
            long ts = System.currentTimeMillis() / 1000;
            String sessionKey = ApiCrypto.generateKey();
            String sigHex = ApiCrypto.createSign(sessionKey, nonce, ts);
            HashMap<String, String> headers = ApiCrypto.buildHeaders("event", sigHex, sessionKey, nonce, ts);
            String payloadB64 = ApiCrypto.encrypt(jsonData.toString(), sigHex, sessionKey);

            NetManager.getInstance(LeyoGameSDK.getInstance().getActivity()).doPostWithJson(url, payloadB64, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String resp) {
                    Logger.info("SdkEvent " + eventName + " event onReqSuccess:\n" + resp);

                }

                @Override
                public void onReqFailed(String error) {
                    Logger.info("SdkEvent " + eventName + " event onReqFailed:\n" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
