package com.vellalia.sdk.abroad.login.bean;

/**
 * The server's answer to a login: the user's id and whether the user is banned (1) or not (0).
 */
public class LeyoLoginResult {
    private String userId;
    private int isBan;

    public LeyoLoginResult(String userId, int isBan) {
        this.userId = userId;
        this.isBan = isBan;
    }

    public String getUserId() {
        return userId;
    }

    public int getIsBan() {
        return isBan;
    }

    @Override
    public String toString() {
        return "LeyoLoginResult{" +
                "userId='" + userId + '\'' +
                ", isBan=" + isBan +
                '}';
    }
}
