package com.vellalia.sdk.abroad.gameData.callback;

/**
 * The SDK's config from the server: its key and xml key.
 */
public interface LeyoConfigsCallback {
    void onSuccess(String key, String xmlKey);

    void onFailed(String msg);
}
