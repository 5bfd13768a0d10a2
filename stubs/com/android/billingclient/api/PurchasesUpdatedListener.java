/* Stand-in for Google Play Billing's PurchasesUpdatedListener (stubs/, not the real library). */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when the flow did not pay. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
