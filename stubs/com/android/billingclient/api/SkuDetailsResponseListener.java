/*
 * Stand-in for Google Play Billing (not served by any registry reached here): only the members
 * this app calls, over an in-memory store (StandInStore).
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
