package com.vellalia.sdk.abroad.rating;

import android.graphics.Color;

/**
 * What the rating dialog shows. Built with {@link Builder}; RatingView reads the public fields.
 */
public class RatingParam {
    /**
     * True skips the SDK's own dialog and goes straight to the Google Play review flow.
     */
    public boolean isShowRealRatingView;
    public String mTitle;
    public String mMessage;
    /**
     * Colour of the filled stars, as an ARGB int.
     */
    public int mStarColor;

    /**
     * Private, so build() is the only way to create one; all fields copy over once.
     */
    private RatingParam(Builder builder) {
        isShowRealRatingView = builder.isShowRealRatingView;
        mTitle = builder.title;
        mMessage = builder.message;
        mStarColor = builder.starColor;
    }

    public static class Builder {
        /**
         * Defaults: the SDK's own dialog, empty title and message, amber stars.
         */
        private boolean isShowRealRatingView = false;
        private String title = "";
        private String message = "";
        private int starColor = Color.parseColor("#FFC107");

        public RatingParam build() {
            return new RatingParam(this);
        }

        public Builder isShowRealRatingView(boolean showRealRatingView) {
            this.isShowRealRatingView = showRealRatingView;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setStarColor(int starColor) {
            this.starColor = starColor;
            return this;
        }
    }

}
