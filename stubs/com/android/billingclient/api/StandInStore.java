/*
 * Stand-in for Google Play Billing (not served by any registry reached here): only the members
 * this app calls, over an in-memory store (StandInStore).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in store sells and holds. It holds no purchase unless a test calls hold(); the
 * app's code never does, so every billing flow in the app ends unpaid.
 */
public final class StandInStore {
    /** Subscriptions on sale and their formatted prices. */
    static final Map<String, String> PRICES = new LinkedHashMap<>();
    static final List<Purchase> HELD = new ArrayList<>();
    /** One entry a billing flow: "productId offerToken" of each product in it. */
    public static final List<String> LAUNCHED = new ArrayList<>();

    static {
        PRICES.put("com.renrotec.finder.week", "$1.99");
        PRICES.put("com.renrotec.finder.month", "$5.99");
        PRICES.put("com.renrotec.finder.year", "$29.99");
    }

    private StandInStore() {
    }

    /** For tests only: the store holds a subscription purchase, not yet acknowledged. */
    public static Purchase hold(String purchaseToken, int purchaseState) {
        Purchase purchase = new Purchase(purchaseToken, purchaseState);
        HELD.add(purchase);
        return purchase;
    }

    public static void clear() {
        HELD.clear();
        LAUNCHED.clear();
    }

    /**
     * A fixed token built from the id; Play Billing's offer tokens are opaque.
     */
    static String offerToken(String productId) {
        return "offer-" + productId;
    }
}
