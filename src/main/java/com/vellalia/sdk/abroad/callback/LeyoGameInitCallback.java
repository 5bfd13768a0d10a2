package com.vellalia.sdk.abroad.callback;

public interface LeyoGameInitCallback {

    /**
     * true when the server answered the SDK's config request.
     */
    void onInitialized(boolean isSuccess);
}
