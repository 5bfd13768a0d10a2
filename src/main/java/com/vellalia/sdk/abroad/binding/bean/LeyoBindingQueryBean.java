/*
 * Holds one account's binding state: whether it is bound, its ids, the third-party id and type,
 * and the bind list. Every value is set once in the constructor and only read afterwards, since
 * there are no setters.
 */
package com.vellalia.sdk.abroad.binding.bean;

public class LeyoBindingQueryBean {

    private boolean isBind;//是否已经绑定
    private String uid;
    private String userId;
    private String thirdId;
    private int thirdType;
    /**
     * Kept as the raw string it was built with; nothing here parses it into entries.
     */
    private String bindList;

    /**
     * Arguments are stored as given, with no null or range checks.
     */
    public LeyoBindingQueryBean(boolean isBind, String uid, String userId, String thirdId, int thirdType, String bindList) {
        this.isBind = isBind;
        this.uid = uid;
        this.userId = userId;
        this.thirdId = thirdId;
        this.thirdType = thirdType;
        this.bindList = bindList;
    }

    @Override
    public String toString() {
        return "LeyoBindingQueryBean{" +
                "isBind=" + isBind +
                ", uid='" + uid + '\'' +
                ", userId='" + userId + '\'' +
                ", thirdId='" + thirdId + '\'' +
                ", thirdType=" + thirdType +
                ", bindList='" + bindList + '\'' +
                '}';
    }

    public String getBindList() {
        return bindList;
    }

    public String getThirdId() {
        return thirdId;
    }

    public int getThirdType() {
        return thirdType;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isBind() {
        return isBind;
    }
}
