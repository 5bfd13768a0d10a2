package com.vellalia.sdk.abroad.login.callback;

import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;

/**
 * A failure carries a code: -1 SDK not initialised, -2 third-party login failed or cancelled,
 * 500 transport failure, otherwise the server's status.
 */
public interface LeyoLoginCallback {

    void onLoginSuccess(LeyoLoginResult loginResult);

    void onLoginFailed(int code, String msg);
}
