/*
 * Immutable holder for four string settings that are set once in the constructor and read back
 * through getters; toString lists all four values with their field names.
 */
package com.vellalia.sdk.abroad.gameData.bean;

public class LeyoConfigs {
    private String mParam;
    private String mInformation;
    private String mQQ;
    private String mEmail;

    public LeyoConfigs(String mParam, String mInformation, String mQQ, String mEmail) {
        this.mParam = mParam;
        this.mInformation = mInformation;
        this.mQQ = mQQ;
        this.mEmail = mEmail;
    }

    public String getParam() {
        return mParam;
    }

    public String getInformation() {
        return mInformation;
    }

    public String getQQ() {
        return mQQ;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * String concatenation prints a null field as the text null, e.g. mQQ='null'.
     */
    @Override
    public String toString() {
        return "LeyoConfigs{" +
                "mParam='" + mParam + '\'' +
                ", mInformation='" + mInformation + '\'' +
                ", mQQ='" + mQQ + '\'' +
                ", mEmail='" + mEmail + '\'' +
                '}';
    }
}
