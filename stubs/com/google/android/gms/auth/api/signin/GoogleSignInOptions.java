/* Stand-in for Google Sign-In's GoogleSignInOptions: which fields a sign-in asks for (stubs/, not the real SDK). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Asks for neither id nor email here, while the real DEFAULT_SIGN_IN already asks for the user
     * id.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    final boolean requestId;
    final boolean requestEmail;

    private GoogleSignInOptions(boolean requestId, boolean requestEmail) {
        this.requestId = requestId;
        this.requestEmail = requestEmail;
    }

    public static class Builder {
        private boolean requestId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            requestId = options.requestId;
            requestEmail = options.requestEmail;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestEmail);
        }
    }
}
