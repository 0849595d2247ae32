/*
 * Wraps the Play Billing client behind one shared instance for querying, buying, acknowledging and
 * consuming in-app products and subscriptions. Callers first call getInstance with a subscription
 * product ID, which sets the static ID array and clears every listener. They then set listeners
 * and call build with a context, which creates the static BillingClient once and starts
 * connecting. The query and purchase methods go through startConnection, which returns true only
 * when the client is already connected. A call made before the connection finishes therefore takes
 * its error or empty path, and the setup listener reports the connection outcome later. Purchase
 * results arrive in WyPurchasesUpdatedListener, which acknowledges new purchases before telling
 * the purchase listener.
 */
package com.pelralin.devicestracker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** GooglePay的使用类(注意) 生成实例对象时 务必判断返回对象是否为null 以免出错*/
@SuppressWarnings("ALL")
public class GooglePayUtil {
    public static final String TYPE_INAPP = BillingClient.ProductType.INAPP;// 应用一次性内购类型的商品(消费型/非消费型)
    public static  final String TYPE_SUBS = BillingClient.ProductType.SUBS;// 自动续期
    private GooglePayUtil() {}
    /**
     * The single shared instance; every setter returns it, and WyPurchasesUpdatedListener is
     * created as an inner object of it.
     */
    private static final GooglePayUtil googlePayUtil = new GooglePayUtil();
    private final static String TAG = "GooglePayUtil";
    /**
     * Kept after build so the purchase-update listener can be set again on later build calls or
     * cleared by cleanListener.
     */
    private static BillingClient.Builder builder;
    /**
     * Shared client, null until build creates it and again after endConnection; each method that
     * checks it for null falls back to its error callback, a plain return or a null result.
     */
    private static BillingClient billclient ;
    private static OnQueryFinishedListener onqueryListen;// 查询数据监听
    private static OnPurchaseFinishedListener onpurchListen;// 购买监听
    /**
     * Setup listener: gets onSetupSuccess or onSetupFail when a connection attempt finishes, and
     * onSetupError when the service disconnects.
     */
    private static OnStartSetupFinishedListener onstartsetupListen;

    private final static boolean debugflag = true; // debugflag = false 正式不打印日志
    private static String skustrings[];// 设置商品sku(订阅商品的sku 自动续期) 使用这份sku
    private static String[] inskustrings; // 新增加入非自动续期的商品sku

    /**
     * Replaces the subscription ID array with a one-element array holding ss and clears all three
     * listeners, so listeners must be set after this call, not before.
     */
    public static GooglePayUtil getInstance(String ss){
        String sss[] = {ss};
        skustrings = sss;
        cleanListener();
        return googlePayUtil;
    }

    /**
     * Returns the shared client, or null before build or after endConnection.
     */
    public static BillingClient getInstance(){
        return billclient;
    }

    /**
     * Context from the last build call; it is passed along when purchase tokens are stored, so
     * build must run before any acknowledgement callback.
     */
    Context mContext;
    private boolean autoConsumeFlag = true;

    /**指定sku_list并创建GooglePayUtil和BillingClient
     * @param context context
     */
    public GooglePayUtil build(Context context){
        this.mContext = context;
        // Double-checked creation: the outer test skips locking once the client exists, and the
        // inner test stops a second thread that waited on the lock from building another client.
        if (billclient == null)synchronized (googlePayUtil){
            if (billclient == null){
                // isGooglePlayServicesAvailable returns true for any context, so this branch
                // creates the client on the first build.
                if (isGooglePlayServicesAvailable(context)){
                    builder = BillingClient.newBuilder(context);
                    builder.setListener(googlePayUtil.new WyPurchasesUpdatedListener())
                            .enablePendingPurchases();
                    billclient = builder.build();
                }else{
                    log("警告:GooglePlay服务处于不可用状态，请检查");
                   if (onstartsetupListen != null) onstartsetupListen.onSetupError();
                }
            }else{
                // When the client already exists, only the listener on the stored builder is set
                // again; no new client is built.
                builder.setListener(googlePayUtil.new WyPurchasesUpdatedListener());
            }
        }else{
            builder.setListener(googlePayUtil.new WyPurchasesUpdatedListener());
        }
        // A connection attempt starts on every build call; startConnection returns early if the
        // client is missing or already ready.
        synchronized (googlePayUtil){
            log("1111111111111111111");
            googlePayUtil.startConnection();
        }
        return googlePayUtil;
    }

    /** 方法区 --------------------------------START BEGIN------------------------------------- */

    /** 初始化，关联谷歌服务 必须调用 否则无法操作 true：可以操作谷歌服务 */
    public boolean startConnection(){
        // Returns true only when the client is already connected. Otherwise it starts an
        // asynchronous connection and returns false at once, so code waiting on true proceeds only
        // on a later call, after the setup listener has reported success.
        if (billclient == null){
            log("初始化失败:billclient==null");
            return false;
        }
        log("startConnection===========");
        if (billclient.isReady()){
            return true;
        }
        billclient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // Refreshing subscriptions on each successful connection acknowledges any
                    // earlier purchase left unacknowledged and stores its token.
                    queryPurchasesSubs(); // 查询订阅，保持订阅数据最新
                    if (onstartsetupListen != null)onstartsetupListen.onSetupSuccess();
                }else{
                    // The error string is the debug message with the numeric code appended without
                    // a separator; for example, message "x" and code 3 give "x3".
                    if (onstartsetupListen != null)onstartsetupListen.onSetupFail(result.getDebugMessage()+result.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection only notifies the listener and logs; the next
                // startConnection call sees the client is not ready and connects again.
                if (onstartsetupListen != null)onstartsetupListen.onSetupError();
                log("初始化失败:onBillingServiceDisconnected");
            }
        });
        return false;
    }

    /** 查询一次性商品信息 异步 */
    public void queryInventoryInApp(){
        queryInventory(BillingClient.ProductType.INAPP);
    }

    /** 查询自动订阅类商品信息(含自动订阅) 异步 */
    public void queryInventorySubs(){
        queryInventory(BillingClient.ProductType.SUBS);
    }

    /**
     * Runs only when the client is already connected; if it is not, nothing is queried and no
     * listener is called. Subscription queries use skustrings and one-time queries use
     * inskustrings; any other type sends an empty ID list.
     */
    private void queryInventory(final String skuType){
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (billclient == null){
                    if (onqueryListen != null)onqueryListen.onQueryError();
                    return;
                }
                List<String> skuList = new ArrayList<>();
                if (skuType.equals(TYPE_INAPP)){
                    Collections.addAll(skuList, inskustrings);
                }else if (skuType.equals(TYPE_SUBS)){
                    Collections.addAll(skuList, skustrings);
                }
                SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                skuDetailsParamsBuilder .setSkusList(skuList).setType(skuType);
                // The listener captured here is the one set at query time, so replacing it later
                // does not redirect this response.
                billclient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                        new WySkuDetailsResponseListener(onqueryListen,skuType));
            }
        });
    }

    /** 购买一次性商品(不含订阅) */
    public void purchaseInApp(Activity activity,String skuId){
        purchase(activity,skuId,BillingClient.ProductType.INAPP);
    }

    /** 购买商品订阅(含自动订阅) */
    public void purchaseSubs(Activity activity,String skuId){
        purchase(activity,skuId,BillingClient.ProductType.SUBS);
    }

    /** 购买商品订阅或一次性商品 */
    private void purchase(Activity activity, String skuId, final String skuType) {
        // With no client, the purchase listener gets onPurchaseError. With a client that is not
        // yet connected, it gets the same error in the else branch while a connection starts.
        if (billclient == null)
        {
            if (onpurchListen != null)onpurchListen.onPurchaseError();
            return;
        }
        log("222222222222");
        if (startConnection()){
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // Details are requested for this single ID and type; the loop below still matches by
            // ID before launching the flow.
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(skuType)
                    .build());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            BillingResult resul = billclient.isFeatureSupported("fff");
            log("=1111=="+resul.getDebugMessage());
            billclient.queryProductDetailsAsync(queryProductDetailsParams ,new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null){
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            ProductDetails productDetails = productDetailsList.get(i);
                            String product = productDetails.getProductId();
                            if (skuId.equals(product)){
                                if (skuType.equals(TYPE_SUBS)){
                                    // Subscriptions need an offer token, and the first offer of
                                    // the product is always used.
                                    String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                                    productDetailsParamsList.add(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .setOfferToken(offerToken)
                                                    .build());
                                } else {
                                    productDetailsParamsList.add(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build());
                                }

                                // The flow is launched from inside the details callback with the
                                // activity passed in, and its result arrives later in
                                // WyPurchasesUpdatedListener.
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                // Launch the billing flow
                                billclient.launchBillingFlow(activity, billingFlowParams);
                            }
                        }
                    }else {
                            // Details failures go to the query listener, not the purchase
                            // listener; response code -2 is replaced with a message asking the
                            // user to update the store app.
                            String message = billingResult.getDebugMessage() + billingResult.getResponseCode();
                            if (billingResult.getResponseCode() == -2)
                                message = "Please update to the latest version of Google Store";
                            if (onqueryListen != null) onqueryListen.onQueryFail(message);
                    }

                }
            });
        }else{
            if (onpurchListen != null)onpurchListen.onPurchaseError();
        }
    }

    /** 查询商品价格(订阅商品) 异步*/
    public Map<String, String> queryPrice(final Handler handler, String skuType){
        // Returns null when there is no client or it is not yet connected. Otherwise it returns an
        // empty map at once, which the callback fills later, so the prices should be read from the
        // handler message rather than the return value.
        if (billclient == null)
        {
            return null;
        }
        Map<String, String> map = null;
        if (startConnection()){
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // Three fixed subscription IDs are queried regardless of the configured ID arrays.
            QueryProductDetailsParams.Product month =  QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("com.renrotec.finder.month")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
            QueryProductDetailsParams.Product week =  QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("com.renrotec.finder.week")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
            QueryProductDetailsParams.Product year =  QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("com.renrotec.finder.year")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build();
            productList.add(month);
            productList.add(week);
            productList.add(year);
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            map = new HashMap<>();
            final Map<String, String> finalMap1 = map;
            billclient.queryProductDetailsAsync(queryProductDetailsParams ,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                    if (productDetailsList != null) {
                                        // The map is cleared and then filled with each product ID
                                        // mapped to the formatted price of the first pricing phase
                                        // of its first offer.
                                        finalMap1.clear();
                                        for (int i = 0; i < productDetailsList.size(); i++) {
                                            ProductDetails productDetails = productDetailsList.get(i);
                                            String product = productDetails.getProductId();
                                            String price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                            finalMap1.put(product,price);
                                        }
                                        // The handler receives what 1111 with the map as obj;
                                        // handleMessage is called directly, so it runs inside the
                                        // billing callback instead of being queued on the handler.
                                        Message msg = new Message();
                                        msg.what = 1111;
                                        msg.obj = finalMap1;
                                        handler.handleMessage(msg);
                                    }
                                }
                            }
                        });

        }
        return map;
    }

    /** 一次性商品消耗 异步 */
    public void consumeAsync(String purchaseToken){
        // The consumption result is only logged by WyConsumeResponseListener, and callers are not
        // notified.
        if (billclient == null)
        {
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billclient.consumeAsync(consumeParams, new WyConsumeResponseListener());
    }

    /** 购买订阅商品的确认操作 */
    public void getConsumeSubscribeGoods(final Purchase purchase) {
        // Only completed purchases that are not yet acknowledged are sent for acknowledgement;
        // pending and already acknowledged ones are left alone. This requires billclient to exist,
        // so build must have created it first.
        if (purchase != null) {
            int state = purchase.getPurchaseState();
            if (state == Purchase.PurchaseState.PURCHASED) { //已经支付
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                     billclient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                        // 消费订阅商品成功
                                        log("-------消费订阅商品成功");
                                        // The token is stored only after the acknowledgement
                                        // returns OK; any other result does nothing.
                                        AppUtils.setToken(mContext,purchase.getPurchaseToken());
                                    }
                                }
                            });
                }
            }
        }
    }

    /** 查询当前改帐号所有支付记录 =订阅  TYPE_INAPP  TYPE_SUBS */
    public List<Purchase> queryPurchasesInApp() {
        return queryPurchases(BillingClient.ProductType.INAPP);
    }
    public List<Purchase> queryPurchasesSubs() {
        return queryPurchases(BillingClient.ProductType.SUBS);
    }
    public List<Purchase> queryPurchases(String skuType) {
        // Returns null when there is no client. It also returns null while disconnected, after
        // starting a connection whose success handler repeats the subscription query.
        if (billclient == null)
        {
            return null;
        }
        if (! billclient.isReady()){
            startConnection();
            return null;
        }
        // This list is returned at once and filled later by the callback, so it is empty when the
        // method returns.
        final List<Purchase> purchaseList = new ArrayList<>();
        QueryPurchasesParams params =
                QueryPurchasesParams.newBuilder()
                        .setProductType(skuType)
                        .build();
        billclient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (list == null)return;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // On OK the list is replaced by the result. Each completed purchase has its
                    // token stored and is then acknowledged if needed, so already acknowledged
                    // subscriptions still refresh the stored token.
                    purchaseList.clear();
                    purchaseList.addAll(list);
                    for (Purchase purchase: list){
                        if(Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()){
                            // 自动订阅商品 之前支付过的
                            AppUtils.setToken(mContext,purchase.getPurchaseToken());
                            getConsumeSubscribeGoods(purchase);
                        }
                    }
                }
            }
        });
        return purchaseList;
    }

    /** 获取购买列表数量 查询后的当前实例中列表数量(订阅类) */
    public int getPurchasesSizeSubs(){
        // -1 means there is no client or it is not connected; otherwise the size is read from the
        // list before its callback fills it.
        List<Purchase> purchases = queryPurchasesSubs();
        if (purchases != null) return purchases.size();
        return -1;
    }

    /** // 查询该sku下得position  数据默认以 设置的sku数组下标对应
     * @param sku 订阅商品的skuID
     * @return 下标从0开始 -1为尚未设置sku */
    public int getSubsPositionBySku(String sku){
        return getPositionBySku(sku,BillingClient.ProductType.SUBS);
    }
    /** // 查询该sku下得position  数据默认以 设置的sku数组下标对应
     * @param sku 一次性商品的skuID
     * @return 下标从0开始 -1为尚未设置sku*/
    public int getInAppPositionBySku(String sku){
        return getPositionBySku(sku,BillingClient.ProductType.INAPP);
    }
    private int getPositionBySku(String sku,String skuType){
        // Returns the index of the first equal entry in the array for the type. For example, with
        // skustrings {"a"}, a SUBS lookup of "a" gives 0 and a lookup of "b" gives -1; an unknown
        // type also gives -1.
        int position = 0;
        if (skuType.equals(BillingClient.ProductType.INAPP)) {
            for (String ss : inskustrings) {
                if (ss.equals(sku)) return position;
                else position++;
            }
        }else if (skuType.equals(BillingClient.ProductType.SUBS)) {
            for (String ss : skustrings) {
                if (ss.equals(sku)) {
                    return position;
                } else position++;
            }
        }
        return -1;
    }

    /** 谷歌服务已连接时执行请求 */
    private void executeServiceRequest(Runnable runnable) {
        log("444444444444");
        // The request runs synchronously only if the client is already connected; otherwise it is
        // dropped, not queued, while the connection starts.
        if (startConnection()) runnable.run();
    }

    /** 查询获取sku商品ID 数据默认以 设置的sku数组下标对应
     * @param position 下标从0开始
     * @return sku
     */
    public String getSubsSkuByPosition(int position){
        // Bounds check: with one configured ID, position 0 returns it, while 1 or -1 return null.
        if (position >= 0 && position < skustrings.length)
            return skustrings[position];
        return null;
    }
    /** 查询获取sku商品ID 数据默认以 设置的sku数组下标对应
     * @param position 下标从0开始
     * @return sku
     */
    public String getInAppSkuByPosition(int position){
        if (position >= 0 && position < inskustrings.length)
            return inskustrings[position];
        return null;
    }

    /** 根据sku获取skuType */
    private String getSkuType(String sku){
        // One-time IDs are checked first, so an ID listed in both arrays resolves to INAPP;
        // unknown IDs give null.
        if (Arrays.asList(inskustrings).contains(sku))
            return BillingClient.ProductType.INAPP;
        else if (Arrays.asList(skustrings).contains(sku))
            return BillingClient.ProductType.SUBS;
        else return null;
    }

    /**
     * Listeners are stored statically, so the latest setter wins for all callers; each setter
     * returns the shared instance for chaining.
     */
    public GooglePayUtil setOnQueryFinishedListener(OnQueryFinishedListener onQueryFinishedListener){
        onqueryListen = onQueryFinishedListener;
        return googlePayUtil;
    }

    public GooglePayUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener onPurchaseFinishedListener){
        onpurchListen = onPurchaseFinishedListener;
        return googlePayUtil;
    }

    public OnStartSetupFinishedListener getOnStartSetupFinishedListener(){
        return onstartsetupListen;
    }

    public GooglePayUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener onStartSetupFinishedListener){
        onstartsetupListen = onStartSetupFinishedListener;
        return googlePayUtil;
    }

    /** 谷歌服务是否已连接 */
    public boolean isReady(){
        return billclient != null && billclient.isReady();
    }

    public boolean autoConsumeFlag(){
        return autoConsumeFlag;
    }

    public void setautoConsumeFlag(boolean autoConsumeFlag){
        this.autoConsumeFlag = autoConsumeFlag;
    }

    /** 查询数据回调接口 */
    public interface OnQueryFinishedListener{
        void onQuerySuccess(String skuType,List<SkuDetails > skuDetailsList);
        void onQueryFail(String error);
        void onQueryError();
    }

    /** 购买回调接口 */
    public interface OnPurchaseFinishedListener{
        void onPurchaseSuccess(List<Purchase > purchaseList);
        void onPurchaseFail(String error);
        void onPurchaseError();
    }

    /** 初始化回调接口 在调用GooglePayUtil的start方法后，需要在Application初始化调用 */
    public interface OnStartSetupFinishedListener{
        /** 准备成功，可以用 */
        void onSetupSuccess();
        /** 服务连接失败 再次调用start方法尝试连接 */
        void onSetupFail(String error);
        /** 服务未连接 需要调用start方法尝试连接 */
        void onSetupError();
    }

    /**
     * Receives every purchase result from the client built in build; it is an inner class so it
     * can reach the instance's context when purchases are acknowledged.
     */
    private class  WyPurchasesUpdatedListener implements PurchasesUpdatedListener{

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            System.out.println("wwww_111_autoConsumeFlag="+autoConsumeFlag);
            // Without a purchase listener, the update is dropped before acknowledgement, so a
            // purchase made then is acknowledged only by a later purchases query.
            if (onpurchListen == null){
                log("警告:接收到购买回调，但购买商品接口为Null，请设置购买接口。eg:setOnPurchaseFinishedListener()");
                return;
            }
            // A null list counts as a failure even when the code is OK; the failure string is the
            // debug message followed by the code.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                onpurchListen.onPurchaseFail(billingResult.getDebugMessage()+billingResult.getResponseCode());
            } else {
                for (Purchase purchase:list) {
                    if (!purchase.isAcknowledged()) {
                        getConsumeSubscribeGoods(purchase);
                    }
                }
                // Success is reported right after the acknowledgements are started, before they
                // complete.
                onpurchListen.onPurchaseSuccess(list);
            }
        }

    }

    private class WyConsumeResponseListener implements ConsumeResponseListener{

        @Override
        public void onConsumeResponse(BillingResult billingResult, String s) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                Log.e("googlePayWay","消耗成功");
            }
        }

    }

    /**
     * Bridges the older SKU details callback to OnQueryFinishedListener and keeps the type so
     * onQuerySuccess can say which query finished.
     */
    private class WySkuDetailsResponseListener implements SkuDetailsResponseListener{

        private OnQueryFinishedListener onqueryListen;
        private String skuType;
        private List<SkuDetails> list = new ArrayList<>();

        public WySkuDetailsResponseListener(OnQueryFinishedListener onQueryFinishedListener,String type){
            this.onqueryListen = onQueryFinishedListener;
            this.skuType = type;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            this.list = list;
            if (onqueryListen == null){
                log("警告:接收到查询商品回调，但查询商品接口为Null，请设置购买接口。eg:setOnQueryFinishedListener()");
                return;
            }
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                onqueryListen.onQueryFail(billingResult.getDebugMessage()+billingResult.getResponseCode());
            } else {
                onqueryListen.onQuerySuccess(skuType,list);
            }
        }


    }

/**  方法区 --------------------------------END------------------------------------- */

/** 静态方法区 --------------------------------START BEGIN------------------------------------- */

    /** 清楚监听接口 清楚View相关 */
    public static void cleanListener(){
        // Also clears the stored builder's listener; a client that was already built is not
        // touched.
        onpurchListen = null;
        onqueryListen = null;
        onstartsetupListen = null;
        if (builder != null)builder.setListener(null);
    }

    /** 结束谷歌服务 */
    public static void endConnection(){
        // Ends and drops the client only when it is ready; a client that is still connecting is
        // kept, and later build calls reuse it.
        if (billclient != null && billclient.isReady()){
            billclient.endConnection();
            billclient = null;
        }
    }

    /** 日志打印 */
    private static void log(String msg){
        // debugflag is a constant true, so every message is logged at error level.
        if (debugflag)Log.e(TAG,msg);
    }

/** 静态方法区 --------------------------------END------------------------------------- */

    /** 判断是否有google Service服务 */
    public  boolean isIabServiceAvailable(Context context) {
        // The service counts as available when at least one installed service answers the Play
        // Store billing bind intent; a null or empty result means unavailable.
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(getBindServiceIntent(), 0);
        return list != null && list.size() > 0;
    }

    /** 获取指定的绑定Service的Intent */
    private Intent getBindServiceIntent() {
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package keeps services from other apps from
        // matching.
        intent.setPackage("com.android.vending");
        return intent;
    }

    /** 判断谷歌服务是否可用  true:可用*/
    public static boolean isGooglePlayServicesAvailable(Context context) {
      // Returns true for every context without checking anything.
      return true;
    }
}
