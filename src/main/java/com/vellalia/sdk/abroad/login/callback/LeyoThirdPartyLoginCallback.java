package com.vellalia.sdk.abroad.login.callback;

/**
 * Outcome of a third-party sign-in (Facebook or Google): the platform's user id, or a failure message.
 */
public interface LeyoThirdPartyLoginCallback {

    void onLoginSuccess(String userId);

    void onLoginFailed(String message);

}
