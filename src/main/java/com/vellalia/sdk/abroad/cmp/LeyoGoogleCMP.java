/*
 * Runs one consent round with Google's User Messaging Platform. It builds request parameters,
 * adding debug settings from LeyoConsentParam only for a test device, and asks UMP to refresh the
 * consent information. On success it lets UMP load and show the form if one is required. The
 * success and failure paths both end by calling the callback, so the game carries on either way;
 * errors are only logged.
 */
package com.vellalia.sdk.abroad.cmp;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.vellalia.sdk.abroad.cmp.callback.LeyoConsentGatheringCallback;
import com.vellalia.sdk.abroad.utils.Logger;

/**
 * Gathers the user's consent through Google's User Messaging Platform (UMP).
 */
public class LeyoGoogleCMP {

    /**
     * Created on the first call to getInstance; the second null check inside the lock stops two
     * threads from making two instances.
     */
    private static LeyoGoogleCMP instance;

    public static LeyoGoogleCMP getInstance() {
        if (instance == null) {
            synchronized (LeyoGoogleCMP.class) {
                if (instance == null) {
                    instance = new LeyoGoogleCMP();
                }
            }
        }
        return instance;
    }

    /**
     * Updates the consent information, then loads and shows the consent form if UMP says one is
     * required. When param.isTestDevice is true, its hashed ids are sent as debug settings. The
     * callback is told when the form is dismissed or the update fails; errors are logged.
     */
    public void gatherConsent(final Activity activity, LeyoConsentParam param, final LeyoConsentGatheringCallback callback) {
        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        // Debug settings are attached only for a test device; otherwise the hashed ids in param
        // are ignored.
        if (param.isTestDevice) {
            ConsentDebugSettings.Builder debugBuilder = new ConsentDebugSettings.Builder(activity);
            for (String hashedId : param.testDeviceHashedIds) {
                debugBuilder.addTestDeviceHashedId(hashedId);
            }
            paramsBuilder.setConsentDebugSettings(debugBuilder.build());
        }

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, paramsBuilder.build(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Runs only after the update succeeds, because UMP needs current consent
                        // information to tell whether a form is required.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        // formError is null when the form was dismissed normally
                                        // or none was needed; either way the callback follows.
                                        if (formError != null) {
                                            Logger.error("consent form error: " + formError.getErrorCode()
                                                    + " " + formError.getMessage());
                                        }
                                        callback.onConsentGatheringComplete();
                                    }
                                });
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Logger.error("consent info update error: " + formError.getErrorCode()
                                + " " + formError.getMessage());
                        // A failed update still completes the round, so the game's callback runs
                        // once whichever path is taken.
                        callback.onConsentGatheringComplete();
                    }
                });
    }
}
