/*
 * Runs Google Sign-In from an Activity and reports the account ID through a
 * LeyoThirdPartyLoginCallback. login stores the callback and launches the sign-in intent under the
 * RC_SIGN_IN request code. The host activity must forward its onActivityResult here, where the
 * result code and the returned account decide between onLoginSuccess and onLoginFailed. Only the
 * last callback passed to login is kept, so a second login before the first result replaces the
 * receiver.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;
import com.safedk.android.utils.Logger;

public class LeyoGoogleLogin {

    /**
     * Request code used in onActivityResult to pick the sign-in result out of other activity
     * results.
     */
    private static final int RC_SIGN_IN = 233333;
    private static final String TAG = "WarriorGoogleLogin";

    private static LeyoGoogleLogin instance;

    private boolean isInit = false;

    private LeyoThirdPartyLoginCallback mLeyoThirdPartyLoginCallback;

    public static LeyoGoogleLogin getInstance() {
        if (instance == null) {
            instance = new LeyoGoogleLogin();
        }
        return instance;
    }

    public void login(Activity activity, LeyoThirdPartyLoginCallback leyoThirdPartyLoginCallback){
        // Default sign-in options plus the account ID and email; the ID is the value reported on
        // success.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().requestEmail().build();
        mLeyoThirdPartyLoginCallback = leyoThirdPartyLoginCallback;
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(activity, signInIntent, RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results with other request codes are ignored, so the host can forward every activity
        // result here.
        if (requestCode == RC_SIGN_IN) {
            com.vellalia.sdk.abroad.utils.Logger.info("Google Login --->>> resultCode: " + resultCode);
            // A cancelled result, or any code other than OK, fails with a fixed message; only
            // RESULT_OK is parsed from the returned intent.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (mLeyoThirdPartyLoginCallback != null) {
                    mLeyoThirdPartyLoginCallback.onLoginFailed("Google Login --->>> sign cancel");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } else {
                if (mLeyoThirdPartyLoginCallback != null) {
                    mLeyoThirdPartyLoginCallback.onLoginFailed("Google Login --->>> sign failed");
                }
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, and its status code is added to
            // the failure message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                if (mLeyoThirdPartyLoginCallback != null){
                    mLeyoThirdPartyLoginCallback.onLoginSuccess(account.getId());
                }
            } else {
                if (mLeyoThirdPartyLoginCallback != null) {
                    mLeyoThirdPartyLoginCallback.onLoginFailed("Google Login --->>> account is null");
                }
            }
        } catch (ApiException e) {
            if (mLeyoThirdPartyLoginCallback != null) {
                mLeyoThirdPartyLoginCallback.onLoginFailed("Google Login --->>> signInResult failed code: " + e.getStatusCode());
            }
        }
    }

    // Logs the call and starts the activity only when an intent is given
    public static void startActivityForResult(Activity activity, Intent intent,
            int requestCode) {
        // The marker line is logged before the null check, so it appears even when no activity is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
