/*
 * Hosts every screen of the app in one FrameLayout, main_frame. On the first launch, when no
 * first-run marker is stored, it shows a guide fragment; on later launches it shows the home page.
 * Other screens are stacked on top with addFragment, and the back key pops the top one. Scan and
 * popup calls are passed on to the home fragment, but only once this activity has created it.
 * Google Play billing callbacks turn failures into text messages that are posted to a handler and
 * shown by AppUtils.showMsg.
 */
package com.pelralin.devicestracker;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.renrotec.finder.R;
import com.pelralin.devicestracker.fragment.BaseActivityPersenter;
import com.pelralin.devicestracker.fragment.BaseFragment;
import com.pelralin.devicestracker.fragment.BaseFragmentActivity;
import com.pelralin.devicestracker.fragment.DeviceDetailFragment;
import com.pelralin.devicestracker.fragment.DyFragment;
import com.pelralin.devicestracker.fragment.Guide4Fragment;
import com.pelralin.devicestracker.fragment.GuidePageFragment;
import com.pelralin.devicestracker.fragment.HistoryDtlFragment;
import com.pelralin.devicestracker.fragment.HomePageFragment;
import com.pelralin.devicestracker.fragment.MyDevFragment;
import com.pelralin.devicestracker.model.BlueDevice;
import com.pelralin.devicestracker.model.HistoryBean;
import com.pelralin.devicestracker.utils.PayUtil;
import com.pelralin.devicestracker.view.AppUtils;
import com.pelralin.devicestracker.view.FragmentCheckUtil;
import com.pelralin.devicestracker.view.GooglePayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseFragmentActivity {
    public static final String TAG = "MainActivity";
    /**
     * Static, so it lives beyond this activity instance and is shared across the process; nothing
     * in this class reads or writes it.
     */
    public static Map<Long, HistoryBean> historyBeanMap = new HashMap<>();
    FrameLayout fm;  //主FrameLayout
    HomePageFragment mHomePageFragment = null;
    GuidePageFragment mGuidePageFragment = null;
    DeviceDetailFragment deviceDetailFragment;
    MyDevFragment myDevFragment;
    HistoryDtlFragment historyDtlFragment;
    Guide4Fragment guide4Fragment;
    DyFragment dyFragment;
    /**
     * True only on the launch that found no first-run marker; initCreat sets it before choosing
     * the start fragment.
     */
    public boolean ifFirstFlag = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * showMsg runs there no matter which thread posted the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1001 is the only code handled: msg.obj must be a CharSequence, which is shown as
                // text; other codes are ignored.
                case 1001:
                    AppUtils.showMsg(MainActivity.this, (CharSequence) msg.obj);

                    break;
            }
        }
    };
    /**
     * Null until initGooglePay runs; MyOnStartSetupFinishedListener uses it once setup succeeds.
     */
    public GooglePayUtil googlePayUtil;



    @Override
    public BaseActivityPersenter creatPersenter() {
        return new BaseActivityPersenter() {
            @Override
            public void onResume() {

            }

            @Override
            public void onCreat() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onDestory() {

            }
        };
    }

    @Override
    public void initCreat() {
        // Passing false lets content draw behind the system bars, so the layouts have to handle
        // insets themselves.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        fm = findViewById(R.id.main_frame);
        // An empty stored value means first launch. The marker "1" is written at once, so only
        // this launch shows the guide. On that path mHomePageFragment stays null until
        // creatHomePageFragment runs, so the scan and popup forwarders do nothing.
        if(TextUtils.isEmpty(AppUtils.getFirst(this))){
            ifFirstFlag = true;
            AppUtils.setFirst(this,"1");
            mGuidePageFragment = new GuidePageFragment();
            replaceFragment( mGuidePageFragment ,R.id.main_frame, GuidePageFragment.class.getSimpleName());
        }else{
            ifFirstFlag = false;
            mHomePageFragment = new HomePageFragment();
            replaceFragment( mHomePageFragment ,R.id.main_frame, HomePageFragment.class.getSimpleName());
        }
        // Paired with PayUtil.INSTANCE.release() in onDestroy.
        PayUtil.INSTANCE.init(this);
    }

    /**
     * Subscription product id that onQuerySuccess compares against each returned SkuDetails.
     */
    String skuId = "com.renrotec.finder.week";

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returns false: this activity handles no message through this hook.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onBackPressed() {
        // For example, with DeviceDetailFragment on top, it is removed unless its own
        // onBackPressed returns true. With HomePageFragment on top, nothing happens and the key is
        // swallowed. Only an empty frame falls through to the default behaviour.
        Fragment fragment=getFragment(R.id.main_frame);
        if (fragment!=null){
            if (!(fragment instanceof HomePageFragment)){
                if (fragment instanceof BaseFragment){
                    if (!((BaseFragment)fragment).onBackPressed()){
                        removeFragment(R.id.main_frame);
                    }
                }else {
                    removeFragment(R.id.main_frame);
                }

            }
        }else {
            super.onBackPressed();
        }

    }

    /**
     * Reuses one home instance and replaces the frame content only if it is not already added, so
     * repeated calls don't stack copies.
     */
    public void creatHomePageFragment(){
        if(mHomePageFragment == null){
            mHomePageFragment = new HomePageFragment();
        }
        if(mHomePageFragment == null){
            return;
        }
        if(!FragmentCheckUtil.fragmentIsAdd(mHomePageFragment)){
            replaceFragment( mHomePageFragment ,R.id.main_frame, HomePageFragment.class.getSimpleName());
        }
    }

    /**
     * Same pattern as the home page: one cached instance, swapped in with replace.
     */
    public void creatGuide4Fragment(){
        if(guide4Fragment == null){
            guide4Fragment = new Guide4Fragment();
        }
        if(guide4Fragment == null){
            return;
        }
        if(!FragmentCheckUtil.fragmentIsAdd(guide4Fragment)){
            replaceFragment( guide4Fragment ,R.id.main_frame, Guide4Fragment.class.getSimpleName());
        }
    }

    /**
     * The field is cleared first, so each call builds a new detail fragment. It receives the
     * device before it is added on top of the current screen, which the back key can then pop.
     */
    public void creatDeviceDetailFragment(BlueDevice blueDevice) {
        deviceDetailFragment = null;
        if (deviceDetailFragment == null) {
            deviceDetailFragment = new DeviceDetailFragment();
        }
        if (!FragmentCheckUtil.fragmentIsAdd(deviceDetailFragment)) {
            deviceDetailFragment.setBlueDevice(blueDevice);
            addFragment(deviceDetailFragment, R.id.main_frame, DeviceDetailFragment.class.getSimpleName());
        }
    }

    /**
     * Builds a new MyDevFragment on each call and stacks it over the current screen.
     */
    public void creatMyDevFragment() {
        myDevFragment = null;
        if (myDevFragment == null) {
            myDevFragment = new MyDevFragment();
        }
        if (!FragmentCheckUtil.fragmentIsAdd(myDevFragment)) {
            addFragment(myDevFragment, R.id.main_frame, MyDevFragment.class.getSimpleName());
        }
    }

    /**
     * The list is handed over before the add, so the fragment has it when it is attached.
     */
    public void creatHistoryDtlFragment(List<BlueDevice> list) {
        historyDtlFragment = null;
        if (historyDtlFragment == null) {
            historyDtlFragment = new HistoryDtlFragment();
        }
        if (!FragmentCheckUtil.fragmentIsAdd(historyDtlFragment)) {
            historyDtlFragment.setList(list);
            addFragment(historyDtlFragment, R.id.main_frame, HistoryDtlFragment.class.getSimpleName());
        }
    }

    /**
     * Builds a new DyFragment on each call and stacks it over the current screen.
     */
    public void creatDyFragment() {
        dyFragment = null;
        if (dyFragment == null) {
            dyFragment = new DyFragment();
        }
        if (!FragmentCheckUtil.fragmentIsAdd(dyFragment)) {
            addFragment(dyFragment, R.id.main_frame, DyFragment.class.getSimpleName());
        }
    }

    /**
     * Does nothing until the home page exists here.
     */
    public void startScan(){
        if(mHomePageFragment!=null){
            mHomePageFragment.startScan();
        }
    }

    public void stopScan(){
        if(mHomePageFragment!=null){
            mHomePageFragment.stopScan();
        }
    }

    /**
     * Returns null while the home page has not been created, for example during the first-run
     * guide.
     */
    public List<BlueDevice> getList(){
        if(mHomePageFragment != null){
            return mHomePageFragment.getScanList();
        }
        return null;
    }

    /**
     * isUnder is passed to the home page; the matching hidePup does not pass it.
     */
    public void showPup(boolean isUnder){
        if(mHomePageFragment != null){
            mHomePageFragment.showPup(isUnder);
        }
    }

    public void hidePup(boolean isUnder){
        if(mHomePageFragment != null){
            mHomePageFragment.hidePup();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases what PayUtil.INSTANCE.init(this) set up in initCreat.
        PayUtil.INSTANCE.release();
    }

    /**
     * Builds the billing helper for payType with the three listeners below, which need this
     * activity's handler and googlePayUtil.
     */
    public void initGooglePay(String payType) {
        Log.e("wy","====initGooglePay=====");
        googlePayUtil = GooglePayUtil.getInstance(payType)
                .setOnPurchaseFinishedListener(new MyOnPurchaseFinishedListener())
                .setOnQueryFinishedListener(new MyOnQueryFinishedListener())
                .setOnStartSetupFinishedListener(new MyOnStartSetupFinishedListener()).build(this);
        // Set after build(), on the instance that build returned.
        googlePayUtil.setautoConsumeFlag(true);
    }

    /**
     * Handles the outcome of connecting to Google Play billing.
     */
    private class MyOnStartSetupFinishedListener implements GooglePayUtil.OnStartSetupFinishedListener {
        //启动连接
        @Override
        public void onSetupSuccess() {
            //已经登录就去查询
            if (!TextUtils.isEmpty(AppUtils.getToken(MainActivity.this))) {
                // Subscriptions are queried only when a login token is stored; without one, a
                // successful setup does nothing further.
                googlePayUtil.queryPurchasesSubs();
            }
        }

        @Override
        public void onSetupFail(String error) {
            // obtainMessage reuses a pooled Message already targeted at this handler; the same
            // 1001 pattern repeats for every failure below.
            Message msg = handler.obtainMessage();
            msg.what = 1001;
            msg.obj = "SetupFail="+error;
            handler.sendMessage(msg);
        }

        @Override
        public void onSetupError() {
            Message msg = handler.obtainMessage();
            msg.what = 1001;
            msg.obj = "SetupError=Failed to connect to Google service, please check the network";
            handler.sendMessage(msg);
        }

    }

    private class MyOnQueryFinishedListener implements GooglePayUtil.OnQueryFinishedListener {

        //查询结果（查询订阅信息），list 各个订阅的具体信息：商品名称，价格、描述
        @Override
        public void onQuerySuccess(String type, final List<SkuDetails> list) {
            // Walks the returned details until the entry whose sku equals skuId.
            for (SkuDetails skuDetails : list) {
                if (skuDetails.getSku().equals(skuId)) {
                    break;
                }
            }
        }

        @Override
        public void onQueryFail(String reason) {
            // The reason from the query is prefixed so the user can tell the failure apart from
            // setup or purchase errors.
            Message msg = handler.obtainMessage();
            msg.what = 1001;
            msg.obj = "QueryFail="+reason;
            handler.sendMessage(msg);
        }

        @Override
        public void onQueryError() {
        }

    }

    private class MyOnPurchaseFinishedListener implements GooglePayUtil.OnPurchaseFinishedListener {
        //购买结果
        @Override
        public void onPurchaseSuccess(List<Purchase> list) {
        }

        @Override
        public void onPurchaseFail(String reason) {

            // Purchase failures take the same text path as setup failures, prefixed with
            // PurchaseFail=.
            Message msg = handler.obtainMessage();
            msg.what = 1001;
            msg.obj = "PurchaseFail="+reason;
            handler.sendMessage(msg);

        }

        @Override
        public void onPurchaseError() {
            // A fixed network hint is shown, since no reason string comes with this callback.
            Message msg = handler.obtainMessage();
            msg.what = 1001;
            msg.obj = "PurchaseError= Failed to connect to Google service, please check the network";
            handler.sendMessage(msg);
        }

    }


}
