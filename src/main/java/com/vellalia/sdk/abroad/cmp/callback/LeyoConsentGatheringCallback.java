package com.vellalia.sdk.abroad.cmp.callback;

/**
 * Told once when consent gathering has ended, whether or not it succeeded.
 */
public interface LeyoConsentGatheringCallback {
    void onConsentGatheringComplete();
}
