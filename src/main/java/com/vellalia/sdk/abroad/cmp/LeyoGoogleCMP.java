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

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gathers the user's consent through Google's User Messaging Platform (UMP).
 */
public class LeyoGoogleCMP {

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
     * required. When param.isTestDevice is true, its hashed ids are sent as debug settings and the
     * device is treated as being in the EEA, so the form shows there. The callback is told once
     * when this ends; errors are logged and end it the same way.
     */
    public void gatherConsent(final Activity activity, LeyoConsentParam param, final LeyoConsentGatheringCallback callback) {
        final AtomicBoolean done = new AtomicBoolean(false);
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                if (done.compareAndSet(false, true) && callback != null) {
                    callback.onConsentGatheringComplete();
                }
            }
        };
        if (activity == null) {
            Logger.error("gatherConsent: activity is null");
            complete.run();
            return;
        }

        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        if (param != null && param.isTestDevice) {
            ConsentDebugSettings.Builder debugBuilder = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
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
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError formError) {
                                        if (formError != null) {
                                            Logger.error("consent form error: " + formError.getErrorCode()
                                                    + " " + formError.getMessage());
                                        }
                                        complete.run();
                                    }
                                });
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Logger.error("consent info update error: " + formError.getErrorCode()
                                + " " + formError.getMessage());
                        complete.run();
                    }
                });
    }
}
