/*
 * Describes one purchase request: a builder gathers product id, price, country, currency and extra
 * info, and build() copies them through the private constructor into the public fields of a new
 * object.
 */
package com.vellalia.sdk.abroad.purchase;

public class LeyoPurchaseParam {
    public String productId;
    public double price;
    public String countryCode;
    public String currencyCode;
    public String extraInfo;


    /**
     * Private, so build() is the only way to create an instance; each call yields a separate
     * snapshot of the builder's current values.
     */
    private LeyoPurchaseParam(Builder builder) {
        productId = builder.productId;
        price = builder.price;
        countryCode = builder.countryCode;
        currencyCode = builder.currencyCode;
        extraInfo = builder.extraInfo;
    }

    public static class Builder {
        private String productId = "";
        private double price = 0.0;
        /**
         * Defaults are "US" and "USD"; these two builder fields are public, so callers can assign
         * them directly as well as through the setters.
         */
        public String countryCode = "US";
        public String currencyCode = "USD";
        private String extraInfo = "";

        public LeyoPurchaseParam build() {
            return new LeyoPurchaseParam(this);
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder setPrice(double price) {
            this.price = price;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }
    }

}
