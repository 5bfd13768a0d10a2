/* Stand-in for Facebook Login's LoginManager: starts a login activity for result and turns its answer
   into the current AccessToken and a callback (stubs/, not the real SDK). */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** Action of the Intent that logInWithReadPermissions starts. */
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    /** Request code of that Intent. */
    public static final int REQUEST_CODE = 64206;
    /** Intent extra (String) of the answer that carries the user id. */
    public static final String EXTRA_USER_ID = "com.facebook.stub.USER_ID";
    /** Intent extra (ArrayList of String) of the request that carries the permissions asked for. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.PERMISSIONS";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setCallback(callback);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Called by CallbackManager.onActivityResult for REQUEST_CODE. */
    public void onActivityResult(CallbackManager callbackManager, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbackManager.getCallback();
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || userId == null || userId.isEmpty()) {
            if (callback != null) {
                callback.onError(new FacebookException(resultCode != Activity.RESULT_OK
                        ? "Facebook login failed, resultCode: " + resultCode
                        : "Facebook login returned no user id"));
            }
            return;
        }
        AccessToken token = new AccessToken(userId);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }
}
