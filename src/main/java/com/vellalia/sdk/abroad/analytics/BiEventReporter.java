package com.vellalia.sdk.abroad.analytics;

import com.vellalia.sdk.abroad.core.SdkCore;
import com.vellalia.sdk.abroad.network.ApiCrypto;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.login.LoginManager;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reports ad revenue, purchases and custom events to the backend. Events are sent only when the
 * SDK is initialised and the user is logged in; otherwise they are dropped, not queued.
 */
public class BiEventReporter {

    private static BiEventReporter instance;

    public static BiEventReporter getInstance() {
        if (instance == null) {
            synchronized (BiEventReporter.class) {
                instance = new BiEventReporter();
            }
        }
        return instance;
    }


    public void reportAdRevenue(double ecpm) {
        // The pattern gives plain decimals with up to 16 fraction digits and no trailing zeros.
        // For example, 0.000125 becomes "0.000125" where String.valueOf would give "1.25E-4", and
        // 12.0 becomes "12".
        sendEvent("ads", new DecimalFormat("0.################").format(ecpm));
    }

    public void reportPurchase(double paidUsd) {
        // String.valueOf keeps Java's own format: 4.99 gives "4.99", 5.0 gives "5.0".
        sendEvent("purchase", String.valueOf(paidUsd));
    }

    private void sendEvent(final String eventType, String value) {
        Logger.d("SdkBI eventType: " + eventType);

        if (!SdkCore.getInstance().isInitialized()) {
            Logger.d("sdk not initialized");
            return;
        }

        if (!LoginManager.getInstance().isLoggedIn()) {
            Logger.d("user not login");
            return;
        }
        try {
            // 构造 JSON 数据
            JSONObject jsonData = new JSONObject();
            jsonData.put("uid", LoginManager.getInstance().getUid());
            jsonData.put("user_id", LoginManager.getInstance().getUserId());
            // Any eventType other than ads or purchase leaves url empty; this class only passes
            // those two.
            String url = "";
            if (eventType.equals("ads")) {
                jsonData.put("ecpm", value);
                url = "https://data.sdk-backend.example/api/v2.user/ads";
            } else if (eventType.equals("purchase")) {
                jsonData.put("amount", value);
                url = "https://data.sdk-backend.example/api/v2.user/purchase";
            }
            jsonData.put("currency", "USD");

            // Every request gets a fresh nonce, a timestamp in seconds and a session key. The
            // signature built from them goes into the headers and is also an input to encryption,
            // so all of them must come from this same request.
            String nonce = ApiCrypto.randomNonce(16);
            long ts = System.currentTimeMillis() / 1000;
            String sessionKey = ApiCrypto.newSessionKey();
            String sigHex = ApiCrypto.signature(sessionKey, nonce, ts);
            HashMap<String, String> headers = ApiCrypto.buildHeaders(eventType, sigHex, sessionKey, nonce, ts);
            String payloadB64 = ApiCrypto.encrypt(jsonData.toString(), sigHex, sessionKey);

            // Responses are only logged, and failed events are not retried.
            HttpClient.getInstance(SdkCore.getInstance().getContext()).post(url, payloadB64, headers, new HttpClient.HttpCallback<String>() {
                @Override
                public void onSuccess(String resp) {
                    Logger.i("SdkBI " + eventType + " event onReqSuccess:\n" + resp);

                }

                @Override
                public void onFailed(String error) {
                    Logger.d("SdkBI " + eventType + " event onReqFailed:\n" + error);
                }
            });
        } catch (Exception e) {
            // Any exception is swallowed so that reporting never throws into the caller.
            e.printStackTrace();
            Logger.d("SdkBI Exception: " + e.getMessage());
        }

    }

    /**
     * Same gating, signing and encryption as sendEvent, but the header event type is "event" and
     * the name and value are sent unchanged.
     */
    public void trackCustomEvent(final String eventName, final String eventValue) {
        if (!SdkCore.getInstance().isInitialized()) {
            Logger.d("sdk not initialized");
            return;
        }
        if (!LoginManager.getInstance().isLoggedIn()) {
            Logger.d("user not login");
            return;
        }
        final String url = "https://data.sdk-backend.example/api/v2.user/custom_event";
        try {
            // 构造 JSON 数据
            JSONObject jsonData = new JSONObject();
            jsonData.put("uid", LoginManager.getInstance().getUid());
            jsonData.put("user_id", LoginManager.getInstance().getUserId());
            jsonData.put("event_name", eventName);
            jsonData.put("event_value", eventValue);

            String nonce = ApiCrypto.randomNonce(16);
            long ts = System.currentTimeMillis() / 1000;
            String sessionKey = ApiCrypto.newSessionKey();
            String sigHex = ApiCrypto.signature(sessionKey, nonce, ts);
            HashMap<String, String> headers = ApiCrypto.buildHeaders("event", sigHex, sessionKey, nonce, ts);
            String payloadB64 = ApiCrypto.encrypt(jsonData.toString(), sigHex, sessionKey);

            HttpClient.getInstance(SdkCore.getInstance().getContext()).post(url, payloadB64, headers, new HttpClient.HttpCallback<String>() {
                @Override
                public void onSuccess(String resp) {
                    Logger.i("SdkEvent " + eventName + " event onReqSuccess:\n" + resp);

                }

                @Override
                public void onFailed(String error) {
                    Logger.i("SdkEvent " + eventName + " event onReqFailed:\n" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
