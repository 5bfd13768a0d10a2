/*
 * Carries one ad-event report: a builder collects event type, ad type, revenue and a third-party
 * user id, then build() copies them into public fields of a new object.
 */
package com.vellalia.sdk.abroad.event;

public class LeyoEventParam {
    public String eventType;
    public String adType;
    public double revenue;
    public String thirdUserId;


    /**
     * Package-private, so outside code gets instances only through Builder.build(); later builder
     * changes don't alter an object already built.
     */
    LeyoEventParam(Builder builder) {
        eventType = builder.eventType;
        adType = builder.adType;
        revenue = builder.revenue;
        thirdUserId = builder.thirdUserId;
    }

    public static class Builder {
        private String eventType = "";
        /**
         * Defaults to REWARD ("1") when setAdType is never called.
         */
        private String adType = LeyoAdType.REWARD;
        private double revenue = 0.0;
        private String thirdUserId = "";

        public LeyoEventParam build() {
            return new LeyoEventParam(this);
        }

        public Builder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setRevenue(double revenue) {
            this.revenue = revenue;
            return this;
        }

        public Builder setThirdUserId(String thirdUserId) {
            this.thirdUserId = thirdUserId;
            return this;
        }
    }

}
