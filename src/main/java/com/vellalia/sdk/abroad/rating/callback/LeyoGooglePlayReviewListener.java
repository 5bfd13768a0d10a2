package com.vellalia.sdk.abroad.rating.callback;

/**
 * Outcome of the Google Play in-app review flow: it finished (which does not tell whether a
 * review was written), or the request failed with a message.
 */
public interface LeyoGooglePlayReviewListener {

    void OnCompleteListener();

    void OnErrorListener(String msg);

}
