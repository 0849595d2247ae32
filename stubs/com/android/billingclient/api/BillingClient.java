/*
 * Stand-in for Google Play Billing (not served by any registry reached here): only the members
 * this app calls, over an in-memory store (StandInStore).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects at once and answers the other calls synchronously from StandInStore. A billing flow ends
 * USER_CANCELED with no purchase unless the store holds purchases, which it then returns.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    private final Builder builder;
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(Builder builder) {
        this.builder = builder;
    }

    /**
     * The context is ignored here; the Play Billing library keeps it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** The client reads its listener from the builder, so a later setListener takes effect. */
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This build() checks neither the listener nor enablePendingPurchases; the Play Billing
         * library's build() throws when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(this);
        }
    }

    /** Connects at once; like a bound service, the listener hears of it on the main thread. */
    public void startConnection(BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTED;
        new Handler(Looper.getMainLooper()).post(() -> listener.onBillingSetupFinished(result()));
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Every feature is reported as FEATURE_NOT_SUPPORTED here, whereas the library answers per
     * feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "unknown feature " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String price = StandInStore.PRICES.get(product.productId);
            if (isReady() && price != null && ProductType.SUBS.equals(product.productType)) {
                details.add(new ProductDetails(product.productId, StandInStore.offerToken(product.productId), price));
            }
        }
        listener.onProductDetailsResponse(result(), details);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (isReady() && StandInStore.PRICES.containsKey(sku) && ProductType.SUBS.equals(params.type)) {
                details.add(new SkuDetails(sku));
            }
        }
        listener.onSkuDetailsResponse(result(), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        boolean subs = isReady() && ProductType.SUBS.equals(productType);
        listener.onQueryPurchasesResponse(result(), subs ? new ArrayList<>(StandInStore.HELD) : Collections.emptyList());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result();
        }
        StringBuilder launched = new StringBuilder();
        for (BillingFlowParams.ProductDetailsParams product : params.productDetailsParamsList) {
            launched.append(launched.length() == 0 ? "" : ", ")
                    .append(product.productDetails.getProductId()).append(' ').append(product.offerToken);
        }
        StandInStore.LAUNCHED.add(launched.toString());
        if (builder.listener != null) {
            if (StandInStore.HELD.isEmpty()) {
                builder.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
            } else {
                builder.listener.onPurchasesUpdated(result(), new ArrayList<>(StandInStore.HELD));
            }
        }
        return result();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : StandInStore.HELD) {
            if (isReady() && purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        listener.onAcknowledgePurchaseResponse(result());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        if (isReady()) {
            StandInStore.HELD.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        }
        listener.onConsumeResponse(result(), params.purchaseToken);
    }

    private BillingResult result() {
        return isReady() ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }
}
