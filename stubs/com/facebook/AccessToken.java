/* Stand-in for Facebook Login's AccessToken: the signed-in user's id, kept as the current token (stubs/, not the real SDK). */
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }

    /** A stand-in token never expires; logOut clears it instead. */
    public boolean isExpired() {
        return false;
    }
}
