package com.vellalia.sdk.abroad.appsflyer.callback;

/**
 * Result of LeyoAppsFlyer.initSDK: onSuccess once AppsFlyer has started, otherwise onError with
 * AppsFlyer's code and message.
 */
public interface LeyoAppsFlyerInitCallback {
    void onSuccess();

    void onError(int code, String msg);
}
