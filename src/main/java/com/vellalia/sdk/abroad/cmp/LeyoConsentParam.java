package com.vellalia.sdk.abroad.cmp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings for LeyoGoogleCMP.gatherConsent. The hashed test-device ids are used only when
 * isTestDevice is true.
 */
public class LeyoConsentParam {
    public boolean isTestDevice;
    public List<String> testDeviceHashedIds;


    /**
     * Private, so build() is the only way to create one; the id list is copied once.
     */
    private LeyoConsentParam(Builder builder) {
        isTestDevice = builder.isTestDevice;
        testDeviceHashedIds = new ArrayList<>(builder.testDeviceHashedIds);
    }

    public static class Builder {
        /**
         * Not a test device and no ids unless set.
         */
        private boolean isTestDevice = false;
        private final List<String> testDeviceHashedIds = new ArrayList<>();

        public LeyoConsentParam build() {
            return new LeyoConsentParam(this);
        }

        public Builder isTestDevice(boolean isTestDevice) {
            this.isTestDevice = isTestDevice;
            return this;
        }

        /**
         * Adds to the ids given by earlier calls; a null array adds nothing.
         */
        public Builder addTestDeviceHashedId(String... hashedIds) {
            if (hashedIds != null) {
                testDeviceHashedIds.addAll(Arrays.asList(hashedIds));
            }
            return this;
        }
    }

}
