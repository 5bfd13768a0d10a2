/* Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account's id (stubs/, not the real SDK). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
