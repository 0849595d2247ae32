/*
 * Stand-in for Google Play Billing (not served by any registry reached here): only the members
 * this app calls, over an in-memory store (StandInStore).
 */
package com.android.billingclient.api;

public final class Purchase {
    private final String purchaseToken;
    private final int purchaseState;
    /**
     * Starts false; hold() leaves it false.
     */
    boolean acknowledged;

    Purchase(String purchaseToken, int purchaseState) {
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
