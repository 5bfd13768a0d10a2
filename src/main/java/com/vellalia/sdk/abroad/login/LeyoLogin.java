/*
 * Entry point for logging in. It checks that the SDK is initialised, then routes by loginType to a
 * device-ID, Facebook or Google login, each ending in LeyoGameServerLogin. Third-party logins
 * report back through one shared callback, which forwards the user ID to the game server or maps a
 * failure to code -2.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;
import com.vellalia.sdk.abroad.utils.IDUtil;
import com.vellalia.sdk.abroad.utils.Logger;

public class LeyoLogin {

    public static LeyoLogin instance;

    /**
     * Each login call sets these, and the shared third-party callback reads them later. A newer
     * call therefore redirects a pending result to its own activity and callback.
     */
    private LeyoLoginCallback mLeyoLoginCallback;
    private Activity mActivity;

    private final LeyoThirdPartyLoginCallback mLeyoThirdPartyLoginCallback = new LeyoThirdPartyLoginCallback() {
        @Override
        public void onLoginSuccess(String userId) {
            Logger.info("LeyoLogin onLoginSuccess userId: " + userId);
            LeyoGameServerLogin.getInstance().login(mActivity, userId, mLeyoLoginCallback);
        }

        @Override
        public void onLoginFailed(String message) {
            Logger.error("LeyoLogin onLoginFailed: " + message);
            if (mLeyoLoginCallback != null) {
                mLeyoLoginCallback.onLoginFailed(-2, message);
            }
        }
    };

    public static LeyoLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoLogin.class) {
                instance = new LeyoLogin();
            }
        }
        return instance;
    }

    /**
     * Type 1 sends the Android ID as the uid. Type 2 reuses a valid Facebook token or starts
     * Facebook login. Type 4 starts Google login. Any other value does nothing, and no callback is
     * called.
     */
    public void login(Activity activity, int loginType, LeyoLoginCallback leyoLoginCallback){
        if (LeyoGameSDK.getInstance().isInit()) {
            mActivity = activity;
            mLeyoLoginCallback = leyoLoginCallback;
            Logger.info("LeyoLogin login loginType: " + loginType);
            if (loginType == 1) {
                LeyoGameServerLogin.getInstance().login(mActivity, IDUtil.getAndroidId(mActivity), leyoLoginCallback);
            } else if (loginType == 2) {
                if (LeyoFacebookLogin.getInstance().isLogged()) {
                    String userId = LeyoFacebookLogin.getInstance().getUserId();
                    LeyoGameServerLogin.getInstance().login(mActivity, userId, leyoLoginCallback);
                } else {
                    LeyoFacebookLogin.getInstance().login(mActivity, mLeyoThirdPartyLoginCallback);
                }
            } else if (loginType == 4) {
                LeyoGoogleLogin.getInstance().login(mActivity, mLeyoThirdPartyLoginCallback);
            }
        }else {
            Logger.error("LeyoGameSDK not init");
            if (leyoLoginCallback != null) {
                // Code -1 means the SDK was not initialised; no activity or callback is stored in
                // this case.
                leyoLoginCallback.onLoginFailed(-1, "LeyoGameSDK not init");
            }
        }

    }

}
