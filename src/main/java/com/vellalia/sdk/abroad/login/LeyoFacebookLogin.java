/*
 * Runs the Facebook login flow and reports the user ID of the resulting access token through a
 * LeyoThirdPartyLoginCallback. It also reads the current token to tell whether a user is already
 * logged in. The host activity must forward onActivityResult here, because the login result
 * reaches the registered callback only through the CallbackManager.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;

import java.util.Arrays;

public class LeyoFacebookLogin {
    private CallbackManager m_CallbackMgr;

    public static LeyoFacebookLogin instance;

    public static LeyoFacebookLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoFacebookLogin.class) {
                instance = new LeyoFacebookLogin();
            }
        }
        return instance;
    }

    /**
     * Does nothing until login has created a CallbackManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_CallbackMgr != null) {
            m_CallbackMgr.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void login(Activity activity, LeyoThirdPartyLoginCallback callBack) {
        // Each login creates and registers a new CallbackManager, and onActivityResult forwards
        // only to the latest one. The result therefore reaches the most recent call's callback.
        m_CallbackMgr = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(m_CallbackMgr, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                callBack.onLoginSuccess(loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                callBack.onLoginFailed("Facebook --->>> 用户取消登录");
            }

            @Override
            public void onError(FacebookException error) {
                callBack.onLoginFailed(error.getMessage());
            }
        });
        // Logging out first drops any current token, so the new login does not reuse the previous
        // session. Only the public_profile permission is requested.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }



    /**
     * 是否已经登录
     *
     * @return true：已经登录，false：尚未登录
     */
    public boolean isLogged() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * 获取登录用户ID
     *
     * @return 已登录时返回用户ID，否则返回空字符串
     */
    public String getUserId() {
        return isLogged() ? AccessToken.getCurrentAccessToken().getUserId() : "";
    }
}
