/*
 * Hosts a three-page ViewPager (scan, history, settings) that is driven by a bar of three
 * clickable layouts whose labels are recoloured as the page changes. The pager and its child
 * fragments are built half a second after the view is created, so the child fragment fields and
 * the adapter stay null until then, and the scan-forwarding methods check for that null. A tab tap
 * calls startVb and moves the pager, and the page-change listener then updates nowSelectIndex and
 * the label colours. Selecting the history page also pushes the shared history map into that page.
 * getLocation separately fills the location field with a single fix, using a last known fix or one
 * self-removing listener.
 */
package com.pelralin.devicestracker.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.renrotec.finder.R;
import com.pelralin.devicestracker.MainActivity;
import com.pelralin.devicestracker.adapter.HomePageAdapter;
import com.pelralin.devicestracker.model.BlueDevice;
import com.pelralin.devicestracker.model.HistoryBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomePageFragment extends BaseFragment {
    public static final String TAG = "HomePageFragment";

    /**
     * These views are bound in initCreat from fragment_homepage and are null before it runs.
     */
    ViewPager mViewPager;
    LinearLayout mScanLayout;
    LinearLayout mHisLayout;
    LinearLayout mSetLayout;
    TextView mScanTextView;
    TextView mHisTextView;
    TextView mSetTextView;
    ImageView mScanImageView;
    ImageView mHisImageView;
    ImageView mSetImageView;

    /**
     * Page indices that match the order in which initViewPage adds the children to
     * mChildFragmentList: scan 0, history 1, settings 2.
     */
    private final int SELECT_1 = 0;
    private final int SELECT_2 = 1;
    private final int SELECT_3 = 2;
    /**
     * Filled once in initViewPage and handed to the adapter, so the order of this list defines the
     * page positions.
     */
    private List<BaseFragment> mChildFragmentList = new ArrayList<>();
    /**
     * Mirrors the pager's current page through onPageSelected. onSingleClick compares against it
     * to skip setCurrentItem when the tapped tab is already shown.
     */
    int nowSelectIndex = 0;
    HomePageAdapter mHomePageAdapter = null;

    ScanFragment scanFragment = null;
    HistoryFragment historyFragment = null;
    SetFragment setFragment = null;

    /**
     * Cached fix. Once it is non-null, getLocation returns before it touches the location manager.
     */
    Location location;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homepage;
    }

    @Override
    public void initCreat(View view) {
        mViewPager = view.findViewById(R.id.homepage_viewpager);

        mScanLayout = view.findViewById(R.id.homepage_scan);
        mHisLayout = view.findViewById(R.id.homepage_his);
        mSetLayout = view.findViewById(R.id.homepage_set);

        mScanTextView = view.findViewById(R.id.homepage_scan_tv);
        mHisTextView = view.findViewById(R.id.homepage_his_tv);
        mSetTextView = view.findViewById(R.id.homepage_set_tv);

        mScanImageView = view.findViewById(R.id.homepage_scan_iv);
        mHisImageView = view.findViewById(R.id.homepage_his_iv);
        mSetImageView = view.findViewById(R.id.homepage_set_iv);

        // The three tab layouts use this fragment as their click listener, and their clicks are
        // handled in onSingleClick.
        mScanLayout.setOnClickListener(this);
        mHisLayout.setOnClickListener(this);
        mSetLayout.setOnClickListener(this);

        //延迟500ms 启动
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initViewPage();
            }
        }, 500);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * carries only the delayed initViewPage call, which onDestroyView clears.
     */
    Handler handler = new Handler();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every pending callback cancels initViewPage if the view is destroyed within the
        // 500 ms delay, so it never runs against a dead view. The location listener is also
        // unregistered here.
        handler.removeCallbacksAndMessages(null);
        if(mLocationManager!=null){
            mLocationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onFastClick(View view) {

    }

    @Override
    public void onSingleClick(View view) {
        // Each tab calls startVb and then changes page only if it differs from the current one.
        // The label colours are updated by onPageSelected, not here.
        switch (view.getId()) {
            case R.id.homepage_scan:
                startVb();
                if(nowSelectIndex != SELECT_1){
                    mViewPager.setCurrentItem(SELECT_1);
                }
                break;
            case R.id.homepage_his:
                startVb();
                if(nowSelectIndex != SELECT_2){
                    mViewPager.setCurrentItem(SELECT_2);
                }
                break;
            case R.id.homepage_set:
                startVb();
                if(nowSelectIndex != SELECT_3){
                    mViewPager.setCurrentItem(SELECT_3);
                }
                break;
        }
    }

    private void initViewPage() {
        // This check matters because the method runs from the delayed runnable.
        if(mViewPager != null){
            // With three pages and a limit of 3, every page stays created after its first display,
            // so swiping between tabs does not tear down the child fragments.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    nowSelectIndex = position;
                    selectChange(nowSelectIndex);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            scanFragment = new ScanFragment();
            historyFragment = new HistoryFragment();
            setFragment = new SetFragment();
            mChildFragmentList.add(scanFragment);
            mChildFragmentList.add(historyFragment);
            mChildFragmentList.add(setFragment);
            // Setting the current item to the page already shown does not fire onPageSelected, so
            // the initial label colours are applied directly through selectChange.
            nowSelectIndex = SELECT_1;
            // The child fragment manager ties the pages' lifecycle to this fragment.
            mHomePageAdapter = new HomePageAdapter(getChildFragmentManager());
            mHomePageAdapter.setData(mChildFragmentList);
            mViewPager.setAdapter(mHomePageAdapter);
            mViewPager.setCurrentItem(nowSelectIndex);
            selectChange(nowSelectIndex);
        }
    }

    /**
     * The selected index gets white text and the other two get hui. For history, the values of
     * MainActivity.historyBeanMap are copied into a new list in the map's iteration order and
     * passed to refresh. An empty map skips refresh and leaves the page's earlier contents in
     * place.
     */
    void selectChange(int index){
        switch (index){
            case SELECT_1:
                mScanTextView.setTextColor(getResources().getColor(R.color.white));
                mHisTextView.setTextColor(getResources().getColor(R.color.hui));
                mSetTextView.setTextColor(getResources().getColor(R.color.hui));
                break;
            case SELECT_2:
                mScanTextView.setTextColor(getResources().getColor(R.color.hui));
                mHisTextView.setTextColor(getResources().getColor(R.color.white));
                mSetTextView.setTextColor(getResources().getColor(R.color.hui));
                if(MainActivity.historyBeanMap.size()>0){
                    List<HistoryBean> tempList = new ArrayList<>();
                    for (Map.Entry<Long, HistoryBean> entry : MainActivity.historyBeanMap.entrySet()) {
                        tempList.add(entry.getValue());
                    }
                    historyFragment.refresh(tempList);
                }
                break;
            case SELECT_3:
                mScanTextView.setTextColor(getResources().getColor(R.color.hui));
                mHisTextView.setTextColor(getResources().getColor(R.color.hui));
                mSetTextView.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Returns silently without coarse location permission, without an enabled GPS or network
     * provider, or once a fix is cached. Exceptions from the location manager are printed and
     * swallowed.
     */
    public void getLocation() {

        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;

        }

        try {   //获取地理位置管理器

            if(location!=null){
                return;
            }
            if(mLocationManager == null){
                mLocationManager=(LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            }

            //获取所有可用的位置提供器
            List<String> providers=mLocationManager.getProviders(true);

            String locationProvider = null;
            // GPS is chosen over network when both are enabled.
            if(providers.contains(LocationManager.GPS_PROVIDER)){
                //如果是GPS
                locationProvider= LocationManager.GPS_PROVIDER;
            }else if(providers.contains(LocationManager.NETWORK_PROVIDER)){
                //如果是Network
                locationProvider= LocationManager.NETWORK_PROVIDER;

            }else {
                return;
            }

            // getLastKnownLocation gives null when the provider has no cached fix. In that case
            // the method falls through to requesting updates.
            location=mLocationManager.getLastKnownLocation(locationProvider);
            if(location!=null){
                return ;
            }
            // The update request uses a 2000 ms minimum interval and a 2 m minimum distance. The
            // listener removes itself after the first fix, so it acts as a one-shot request; a
            // repeated call renews the same request instead of adding a listener.
            mLocationManager.requestLocationUpdates(locationProvider, 2000, 2, locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LocationManager mLocationManager;

    /**
     * A single listener instance lets onLocationChanged and onDestroyView remove the same
     * registration.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location mLocation) {
            location = mLocation;
            if(mLocationManager!=null){
                mLocationManager.removeUpdates(this);
            }
        }

    };

    /**
     * Before initViewPage has created scanFragment, startScan and stopScan do nothing, and
     * getScanList returns null.
     */
    public void startScan(){
        if(scanFragment!=null){
            scanFragment.startScan2();
        }
    }

    public void stopScan(){
        if(scanFragment!=null){
            scanFragment.cancelDiscovery2();
        }
    }

    public List<BlueDevice> getScanList(){
        if(scanFragment!=null){
            return scanFragment.getList();
        }else {
            return null;
        }
    }

    /**
     * Refreshes the scan page's adapter after its window is shown.
     */
    public void showPup(boolean isAlert){
        if(scanFragment!=null){
            scanFragment.showViewWindow(isAlert);
            scanFragment.reflshAdapter();
        }
    }

    public void hidePup(){
        if(scanFragment!=null){
            scanFragment.hideViewWindow();
        }
    }

}
