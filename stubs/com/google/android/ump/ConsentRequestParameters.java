/* Stand-in for Google UMP's ConsentRequestParameters: its builder takes the debug settings
   (stubs/, not the real SDK). */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
