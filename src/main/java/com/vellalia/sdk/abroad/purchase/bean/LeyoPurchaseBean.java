/*
 * Holds one purchase record (product id, order id, paid amount and a test flag). The fields are
 * set only by the constructor and read through getters, and toString formats them for logging.
 */
package com.vellalia.sdk.abroad.purchase.bean;

public class LeyoPurchaseBean {
    private String productId;
    private String orderId;
    private double payAmount;
    private boolean isTest;

    public LeyoPurchaseBean(String productId, String orderId, double payAmount, boolean isTest) {
        this.productId = productId;
        this.orderId = orderId;
        this.payAmount = payAmount;
        this.isTest = isTest;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isTest() {
        return isTest;
    }

    @Override
    public String toString() {
        // For example, this yields LeyoPurchaseBean{productId='p1', orderId='o1', payAmount=4.99,
        // isTest=false}.
        return "LeyoPurchaseBean{" +
                "productId='" + productId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", payAmount=" + payAmount +
                ", isTest=" + isTest +
                '}';
    }

}
