/*
 * Stand-in for Google Play Billing (not served by any registry reached here): only the members
 * this app calls, over an in-memory store (StandInStore).
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A subscription product with one offer of one pricing phase. */
public final class ProductDetails {
    private final String productId;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, String offerToken, String formattedPrice) {
        this.productId = productId;
        // Always exactly one offer with one pricing phase, unlike Play Billing, where a
        // subscription product can carry several offers, each with several phases, such as a free
        // trial before the recurring price.
        this.offers = Collections.singletonList(new SubscriptionOfferDetails(offerToken, formattedPrice));
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, String formattedPrice) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(formattedPrice);
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(String formattedPrice) {
            phases = Collections.singletonList(new PricingPhase(formattedPrice));
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
