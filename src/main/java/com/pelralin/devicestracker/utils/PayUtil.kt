/*
 * Wraps the Play Billing client to sell three subscriptions and record when any of them is owned.
 * init builds the client with a listener for purchase updates and starts the connection. A
 * successful setup runs queryPurchases, and a lost connection schedules a retry on the shared
 * handler. Each path that sees a PURCHASED subscription stores the same fixed token through
 * AppUtils and acknowledges purchases not yet acknowledged. getSkuDetail and pay are the buying
 * path: the caller passes a returned ProductDetails to pay, and the outcome arrives in the
 * listener set up in init.
 */
package com.pelralin.devicestracker.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.pelralin.devicestracker.APP
import com.pelralin.devicestracker.view.AppUtils

object PayUtil {
    /**
     * These three subscription product ids are the full set that getSkuDetail asks the store
     * about.
     */
    const val IP_ID_WEEK = "com.renrotec.finder.week"
    const val IP_ID_MONTH = "com.renrotec.finder.month"
    const val IP_ID_YEAR = "com.renrotec.finder.year"

    /**
     * Stays null until init runs, so every call that uses it through a safe call does nothing
     * before then.
     */
    private var billingClient: BillingClient? = null


    /**
     * The listener set here gets the results of flows started by pay, so init must run before pay
     * for those results to be recorded or acknowledged.
     */
    fun init(context: Context) {
        billingClient = BillingClient.newBuilder(context)
            .setListener { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
                    // The token is stored if at least one purchase is PURCHASED; a list holding
                    // only PENDING purchases stores nothing.
                    if (purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                        AppUtils.setToken(APP.instance, "123")
                    }
                    for (purchase in purchases) {
                        // Only completed purchases that are not yet acknowledged are acknowledged;
                        // pending ones are left alone until a later update or query shows them as
                        // PURCHASED.
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged == false) {
                            //确认
                            acknowledgedPurchase(purchase.purchaseToken)
                        }
                    }
                }
            }
            .enablePendingPurchases()
            .build()
        // The connection starts at once, and a successful setup triggers queryPurchases, so owned
        // subscriptions are found on every start.
        startConnection()
    }

    /**
     * Reads the subscriptions the store already holds for the user, acknowledging and recording
     * them the same way as the purchase listener.
     */
    fun queryPurchases() {
        billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        ) { billingResult, purchaseList -> // check billingResult
// process returned purchaseList
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseList.isNotEmpty()) {
                for (purchase in purchaseList) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged == false) {
                        //确认
                        acknowledgedPurchase(purchase.purchaseToken)
                    }
                }

                if (purchaseList.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                    AppUtils.setToken(APP.instance, "123")
                }
            }
        }
    }

    private fun startConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
                // A dropped service is retried one second later rather than at once.
                handler.postDelayed(retryConnectRunnable, 1000)
            }
        })
    }
    private val retryConnectRunnable: Runnable = Runnable {
        // Reconnects only if the client is still DISCONNECTED, so a connection already started or
        // made in the meantime is not started twice.
        if (billingClient?.connectionState == BillingClient.ConnectionState.DISCONNECTED) {
            startConnection()
        }
    }
    /**
     * Bound to the looper of the thread that first touches PayUtil, or to the main looper if that
     * thread has none.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    /**
     * Asks for all three subscriptions in one request; the listener receives the details, and it
     * is never called if init has not run.
     */
    fun getSkuDetail(listener: ProductDetailsResponseListener) {
        val skuList = ArrayList<QueryProductDetailsParams.Product>()
        skuList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(IP_ID_WEEK)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )
        skuList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(IP_ID_MONTH)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )
        skuList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(IP_ID_YEAR)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                skuList
            )
            .build()
        billingClient?.queryProductDetailsAsync(params, listener)
    }

    fun pay(activity: Activity, sku: ProductDetails) {
        // Only the first offer is used, so a product with several base plans or offers is always
        // bought under whichever comes first in that list.
        val offerToken: String? = sku.subscriptionOfferDetails?.get(0)?.offerToken
        val productDetailsParamsList =
            ArrayList<BillingFlowParams.ProductDetailsParams>()
        // With no offer token, no billing flow is launched and nothing tells the caller.
        if (offerToken != null) {
            productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(sku)
                    // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                    // for a list of offers that are available to the user
                    .setOfferToken(offerToken)
                    .build()
            )
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
            billingClient?.launchBillingFlow(activity, billingFlowParams)
        }
    }

    /**
     * Acknowledgement results are ignored, so a failed acknowledge is only retried when a later
     * query sees the purchase again.
     */
    private val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { }

    private fun acknowledgedPurchase(purchaseToken: String) {
        billingClient?.apply {
            // When the client is not ready, the acknowledge is skipped, and the purchase stays
            // unacknowledged until queried again.
            if (isReady) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build()
                this.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener
                )
            }
        }
    }

    /**
     * Returns without any callback when init has not run or the client is not connected; otherwise
     * it does what queryPurchases does, using the overload that takes a product type string.
     */
    fun queryPurchasesRestore() {
        if (billingClient == null) {
            return
        }
        val ready = billingClient!!.isReady
        if (!ready) {
            return
        }
        billingClient!!.queryPurchasesAsync(
            BillingClient.ProductType.SUBS
        ) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val hasSub = purchases.isNotEmpty()
                if (hasSub) {
                    for (purchase in purchases) {
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                            //确认
                            acknowledgedPurchase(purchase.purchaseToken)
                        }
                    }
                    // The token write is posted to the main looper rather than made inside the
                    // billing callback.
                    Handler(Looper.getMainLooper()).post {
                        if (purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                            AppUtils.setToken(APP.instance, "123")
                        }
                    }
                } else {
                    Handler(Looper.getMainLooper()).post {
                    }
                }
            } else {
                Handler(Looper.getMainLooper()).post {
                }
            }
        }
    }

    /**
     * Ends the connection but keeps the client object; after this, calls that check isReady do
     * nothing.
     */
    fun release() {
        billingClient?.endConnection()
    }
}
