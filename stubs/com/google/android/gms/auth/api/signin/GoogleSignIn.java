/* Stand-in for Google Sign-In's GoogleSignIn: makes the client and reads the account from the sign-in
   activity's answer (stubs/, not the real SDK). */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** Action of the Intent from GoogleSignInClient.getSignInIntent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.stub.SIGN_IN";
    /** Intent extra (String) of the answer that carries the account id. */
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.stub.ACCOUNT_ID";
    /** Intent extras (boolean) of the request: whether the id and the email were asked for. */
    public static final String EXTRA_REQUEST_ID = "com.google.android.gms.stub.REQUEST_ID";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.stub.REQUEST_EMAIL";
    /** Status code of the ApiException when the answer holds no account id (sign-in cancelled). */
    public static final int STATUS_SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null || id.isEmpty()) {
            return new Task<>(null, new ApiException(STATUS_SIGN_IN_CANCELLED));
        }
        return new Task<>(new GoogleSignInAccount(id), null);
    }
}
