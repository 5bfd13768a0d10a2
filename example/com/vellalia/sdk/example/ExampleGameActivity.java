/*
 * Hosts the SDK inside a plain Activity. onCreate starts QdSdk with the application and then with
 * the activity. onActivityResult passes every result on to QdSdk. guestLogin asks QdSdk for a
 * login and only prints whether it succeeded or failed.
 */
package com.vellalia.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellalia.sdk.QdSdk;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;

/**
 * A short example game: it starts the SDK as a game does, hands activity results on, and logs in
 * as a guest when asked.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QdSdk.getInstance().init(getApplication());
        QdSdk.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on after super, whatever its requestCode, so sign-in screens
        // started through the SDK get their answers.
        QdSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void guestLogin() {
        // The callback keeps no state, so the printed line is the only place the outcome shows up
        // here.
        QdSdk.getInstance().login("1", new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult loginResult) {
                System.out.println("guest login success: " + loginResult);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                System.out.println("guest login failed: " + code + " " + msg);
            }
        });
    }
}
