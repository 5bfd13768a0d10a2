/* Stand-in for Google UMP's ConsentForm: only its dismissal listener (stubs/, not the real SDK). */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
