/* Stand-in for Facebook Login's CallbackManager: hands the login activity's result to LoginManager (stubs/, not the real SDK). */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {

    FacebookCallback<com.facebook.login.LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Returns true when requestCode is LoginManager.REQUEST_CODE, i.e. the result was the login's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) {
            return false;
        }
        LoginManager.getInstance().onActivityResult(this, resultCode, data);
        return true;
    }

    public void setCallback(FacebookCallback<com.facebook.login.LoginResult> callback) {
        this.callback = callback;
    }

    public FacebookCallback<com.facebook.login.LoginResult> getCallback() {
        return callback;
    }
}
