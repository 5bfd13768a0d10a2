package com.vellalia.sdk.abroad.rating.callback;

/**
 * Receives the stars the player chose in the rating dialog, or 0 when the real Google Play view
 * is shown instead.
 */
public interface LeyoRatingCallback {

    void onRatingResult(float score);

}
