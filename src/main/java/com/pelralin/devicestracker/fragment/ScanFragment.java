/*
 * Runs a Bluetooth scan from a start screen and shows the results in a full-screen popup window. A
 * tap on the scan area checks that Bluetooth is on and the runtime permissions are held. It then
 * calls startScan, which runs a BLE scan and classic discovery together under a 30-second
 * countdown. Both result paths put each named device into two adapters: a main list of every
 * device found, and a second list limited to devices that AppUtils.hasDevice accepts. The scan
 * ends through cancelDiscovery, which stops both scans, resets the popup and drops the accepted
 * devices from the main list; the countdown's end also saves the main list into
 * MainActivity.historyBeanMap. The popup's views and adapters exist only after initViewWindow, and
 * the isScanning flag, shared by the receiver, the handler and the tap path, decides whether a tap
 * starts or stops a scan.
 */
package com.pelralin.devicestracker.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrotec.finder.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelralin.devicestracker.MainActivity;
import com.pelralin.devicestracker.adapter.ScanningAdapter;
import com.pelralin.devicestracker.adapter.ScanningAdapter2;
import com.pelralin.devicestracker.model.BlueDevice;
import com.pelralin.devicestracker.model.HistoryBean;
import com.pelralin.devicestracker.utils.SharedPreferencesUtils;
import com.pelralin.devicestracker.view.AppUtils;
import com.pelralin.devicestracker.view.GoogleStart;
import com.pelralin.devicestracker.view.PopupUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Both the main layout's scan area and its main_dy image register this fragment as their click
 * listener; onSingleClick tells them apart by view id.
 */
public class ScanFragment extends BaseFragment {

    public static final String TAG = "ScanFragment";
    RelativeLayout scanRelativeLayout;
    ViewFlipper viewFlipper;

    ImageView dyImageView;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * True from a scan start until cancelDiscovery, cancelDiscovery2 or onDestroy. The classic
     * receiver reads it to accept results and to restart discovery, and the handler and the tap
     * path read it to choose between starting and stopping.
     */
    private boolean isScanning = false;
    /**
     * Set only by initBlue1, so onDestroy unregisters the receiver only when it was registered;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean isRegisterReceiver = false;
    public PopupWindow mViewWindow;

    /**
     * These launchers are created by registerIntent, which initCreat calls before anything else,
     * so they exist before any click can launch them.
     */
    private ActivityResultLauncher<Intent> enableBluetooth;

    private ActivityResultLauncher<String> requestBluetoothConnect;
    private ActivityResultLauncher<String> requestBluetoothScan;
    private ActivityResultLauncher<String> requestBluetoothAdv;
    private ActivityResultLauncher<String> requestLocation;

    private ActivityResultLauncher<String[]> requestPemission;

    /**
     * Chooses the setup path in initCreat: true calls initBlue alone, false first registers the
     * classic discovery receiver through initBlue1.
     */
    boolean isType = false;

    /**
     * Counts the startScan calls since initCreat. With 0 at start, calls 1 to 10 raise it to 10;
     * on the 11th call count is 10, which is above 9, so when ifFirstFlag is false the popup
     * closes and the Dy fragment opens instead of a scan.
     */
    int count = 0;


    /**
     * Cleared and passed to the main adapter at each startScan to empty the visible list before
     * new results arrive.
     */
    List<BlueDevice> mDeviceLists = new ArrayList<>();


    /**
     * Handles classic discovery. A found device with a non-empty name becomes a BlueDevice, with
     * its distance derived from the RSSI, and goes to both lists, but only while isScanning is
     * set. A finished inquiry is restarted while scanning, so classic discovery keeps covering the
     * whole 30-second countdown.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // When the broadcast lacks the RSSI extra, the next line falls back to 0, and that
                // value is still passed to AppUtils.getDis.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 获取了设备上报的信号强度值RSSI
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                String deviceStr = device.getName();
                Log.e("wy","onReceive: "+device.getName()+" *** "+device.getAddress()+"========="+rssi);
                // The same lock guards the BLE callback, so the two result paths never update the
                // adapters at once. lock is declared after this receiver, but onReceive only runs
                // after construction, so the field is set by then.
                synchronized (lock) {
                    if (!TextUtils.isEmpty(deviceStr)) {
                        if(isScanning){
                            BlueDevice blueDevice = new BlueDevice();
                            blueDevice.setName(deviceStr);
                            blueDevice.setAddress(device.getAddress());
                            blueDevice.setDistan(AppUtils.getDis(rssi));
                            blueDevice.setType(device.getType());
                            blueDevice.setBluetoothClass(device.getBluetoothClass());
                            addDeviceList(blueDevice);
                            addDeviceList2(blueDevice);
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d("gy", "onReceive: 搜索完成");
                //经典蓝牙
                if (mBluetoothAdapter != null) {
                    // Only a scan still in progress restarts discovery; after cancelDiscovery has
                    // cleared isScanning, a late finish broadcast leaves discovery stopped.
                    if (isScanning) {
                        if (mBluetoothAdapter.isDiscovering()) {
                            mBluetoothAdapter.cancelDiscovery();
                        }
                        mBluetoothAdapter.startDiscovery();
                    }
                }
            }
        }
    };


    private Object lock = new Object();
    /**
     * Turns BLE results into BlueDevice entries in the same way as the classic receiver. It does
     * not check isScanning; results stop once cancelDiscovery or onDestroy calls stopScan with
     * this callback.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            Log.e("gy", "onScanResult: " + result);
            synchronized (lock) {
                BluetoothDevice bluetoothDevice = result.getDevice();
                String name = bluetoothDevice.getName();
                String address = bluetoothDevice.getAddress();
                int rssi = result.getRssi();

                // Devices that advertise no name are logged but never listed.
                if (!TextUtils.isEmpty(name)) {
                    BlueDevice blueDevice = new BlueDevice();
                    blueDevice.setName(name);
                    blueDevice.setAddress(bluetoothDevice.getAddress());
                    blueDevice.setDistan(AppUtils.getDis(rssi));
                    blueDevice.setType(bluetoothDevice.getType());
                    blueDevice.setBluetoothClass(bluetoothDevice.getBluetoothClass());
                    addDeviceList(blueDevice);
                    addDeviceList2(blueDevice);
                }
                Log.d("gy", "onScanResult: " + name + " *** " + address + " *** " + rssi);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Log.e("gy", "onBatchScanResults: " + results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.e("gy", "onScanFailed BLE errorCode: " + errorCode);
        }
    };

    /**
     * Limits a scan to 30,000 ms, with a tick every 1,000 ms that only logs the seconds left.
     * startScan starts it and cancelDiscovery cancels it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            Log.i("gy", "ScanningActivity countDownTimer: " + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            Log.e("wy","=onFinish====");
            // Copies the main list into a new list, so a later clear or setList on the adapter
            // does not change the list stored in the history entry.
            List<BlueDevice> list=new ArrayList<>();
            list.addAll(pupSerchAdapter.getData());
            if(list.size()>0){
                long currentTimeMillis = System.currentTimeMillis();
                HistoryBean historyBean=new HistoryBean();
                historyBean.setTime(currentTimeMillis);
                historyBean.setAll(list.size());
                historyBean.setSelect(4);
                historyBean.setName("");
                historyBean.setBlueDevices(list);

                // The key is the current time in milliseconds; if an entry already has that exact
                // key, nothing is saved.
                if(!MainActivity.historyBeanMap.containsKey(currentTimeMillis)) {
                    // Caps the history. With 7 or more entries, the oldest entry (the smallest
                    // key) is removed before the new one is put, so the map stays at 7 entries or
                    // fewer.
                    if(MainActivity.historyBeanMap.size()>6){
                        // Example: with keys t1 < t2 < ... < t7, the size is 7, which is above 6,
                        // so t1 is removed and the new key is put, leaving 7 entries.
                        long mintime=Collections.min(MainActivity.historyBeanMap.keySet());
                        MainActivity.historyBeanMap.remove(mintime);
                    }
                    MainActivity.historyBeanMap.put(currentTimeMillis,historyBean);
                }
            }
            // After saving, the scan ends through the same path as a user stop: the popup resets
            // to Rescan and the saved devices are filtered out of the main list.
            cancelDiscovery();
        }
    };


    /**
     * startSW and stopSW turn the ViewFlipper's automatic cycling on and off; setUserVisibleHint
     * and the popup's close and select paths call them.
     */
    public void startSW(){
        viewFlipper.startFlipping();
    }

    public void stopSW(){
        viewFlipper.stopFlipping();
    }

    @Override
    public int getLayoutId() {
        return R.layout.sacn;
    }

    @Override
    public void initCreat(View view) {

        registerIntent();

        scanRelativeLayout = view.findViewById(R.id.main_scan);
        viewFlipper = view.findViewById(R.id.main_vf);
        viewFlipper.startFlipping();
        scanRelativeLayout.setOnClickListener(this);

        dyImageView = view.findViewById(R.id.main_dy);
        dyImageView.setOnClickListener(this);


        // The main_dy image shows only while AppUtils.getToken returns an empty value; otherwise
        // it is hidden.
        if(TextUtils.isEmpty(AppUtils.getToken(mActivity))){
            dyImageView.setVisibility(View.VISIBLE);
        }else {
            dyImageView.setVisibility(View.GONE);
        }


        if(isType){
            initBlue();
        }else {
            initBlue1();
        }
        initViewWindow(mActivity,handler);
        // Resets the scan limit each time the view is created.
        count=0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isScanning = false;
        countDownTimer.cancel();

        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.stopScan(scanCallback);
            mBluetoothLeScanner = null;
        }
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter = null;
        }

        if (isRegisterReceiver) {
            mActivity.unregisterReceiver(bluetoothReceiver);
        }
        isRegisterReceiver = false;
    }

    /**
     * Listens for found devices and for the end of an inquiry, and then fetches the adapter and
     * scanner if Bluetooth is already on.
     */
    private void initBlue1() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mActivity.registerReceiver(bluetoothReceiver, filter);
        isRegisterReceiver = true;
        initBlue();
        Log.d("gy", "startDiscovery: 注册广播");
    }

    private void startScanBluetooth() {
        if(mBluetoothAdapter!=null){
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            countDownTimer.start();
            mBluetoothAdapter.startDiscovery();
            isScanning=true;
        }
    }

    private void stopScanBluetooth() {
        countDownTimer.cancel();
        if(mBluetoothAdapter!=null&& mBluetoothAdapter.isDiscovering()){
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * The popup views and adapters below stay null until initViewWindow binds them.
     */
    TextView countTextview,sacnTextview,myTextview,otherTextview;
    ImageView sacnImageView,ivImageView,iv1ImageView,iv2ImageView;
    RelativeLayout ivRelativeLayout;
    RecyclerView listView1;
    LinearLayout allPupLayout;
    public ScanningAdapter pupSerchAdapter;
    public ScanningAdapter2 pupSerchAdapter2;

    /**
     * Starts a new scan. It applies the scan limit, starts the countdown, switches the popup to
     * its scanning state with the wave animation, and empties the main list. It then starts BLE
     * scanning and classic discovery with whichever of the two is available.
     */
    public void startScan(){
        if(!((MainActivity)mActivity).ifFirstFlag){
            if(count>9){
                mViewWindow.dismiss();
                ((MainActivity)mActivity).creatDyFragment();
                return;
            }
        }
        count=count+1;
        countDownTimer.start();
        // isScanning is set before the scans begin, so the receiver accepts the very first device
        // it finds.
        isScanning = true;
        sacnTextview.setText("Scanning");
        sacnImageView.setVisibility(View.GONE);
        ivRelativeLayout.setVisibility(View.VISIBLE);
        startWave();

        myTextview.setVisibility(View.GONE);
        listView1.setVisibility(View.GONE);
        otherTextview.setVisibility(View.GONE);
        // The popup opens without a refresh here, because the lists are about to be rebuilt by the
        // scan.
        if(!mViewWindow.isShowing()){
            showViewWindow(false);
        }
        countTextview.setText("0");
        mDeviceLists.clear();
        pupSerchAdapter.setList(mDeviceLists);
        // Bluetooth may have been switched on since the view was created.
        initBlue();
        // When Bluetooth is off, initBlue leaves the scanner and the adapter as they were,
        // possibly null. In that case no scan runs, but the popup still shows Scanning until the
        // countdown ends.
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.startScan(scanCallback);
        }
        if (mBluetoothAdapter != null) {
            // An inquiry that is already running is cancelled first, so this scan starts a fresh
            // one.
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.startDiscovery();
        }
    }

    /**
     * Ends a scan and resets the popup to its Rescan state. The my-devices section shows only when
     * its list is non-empty. Both scans stop, and reflshAdapter then removes from the main list
     * each device that AppUtils.hasDevice accepts.
     */
    public void cancelDiscovery(){
        isScanning = false;
        countDownTimer.cancel();
        sacnTextview.setText("Rescan");
        sacnImageView.setVisibility(View.VISIBLE);
        ivRelativeLayout.setVisibility(View.GONE);
        if(pupSerchAdapter2.getData().size()>0){
            myTextview.setVisibility(View.VISIBLE);
            listView1.setVisibility(View.VISIBLE);
        }
        otherTextview.setVisibility(View.VISIBLE);
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.stopScan(scanCallback);
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        reflshAdapter();

    }

    /**
     * Starts both scans without touching the popup, the countdown or the scan limit. isScanning is
     * set only if the BLE scanner or the adapter is available; with Bluetooth off and both null,
     * the flag keeps its previous value.
     */
    public void startScan2() {
        //Scanning
        initBlue();
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.startScan(scanCallback);
            isScanning = true;
        }
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.startDiscovery();
            isScanning = true;
        }
    }

    /**
     * Stops both scans and clears isScanning, without any change to the popup.
     */
    public void cancelDiscovery2(){
        isScanning = false;
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.stopScan(scanCallback);
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }


    /**
     * Linear search that returns the first index whose stored address contains the new device's
     * address, or -1 when none does. Example: with a list of [X, Y] and a device whose address
     * equals Y's, it returns 1.
     */
    private int findDeviceIndex(BlueDevice device,List<BlueDevice> list) {
        int index = 0;
        for (BlueDevice listedDevice : list) {
            if (listedDevice.getAddress().contains(device.getAddress())) {
                return index;
            }
            index++;
        }
        return -1;
    }


    /**
     * Inserts the device, or replaces the entry with the same address, so a device seen again only
     * updates its distance. The list is then sorted by BlueDevice's natural order and the counter
     * shows the adapter's item count. Example: a list of [A, B] and a new reading of B gives index
     * 1, and the count stays 2.
     */
    private void addDeviceList(BlueDevice device) {
        int index = findDeviceIndex(device,pupSerchAdapter.getData());
        if (index == -1) {
            pupSerchAdapter.addData(device);
        } else {
            pupSerchAdapter.setData(index, device);
        }
        List<BlueDevice> data = pupSerchAdapter.getData();
        Collections.sort(data);
        pupSerchAdapter.setList(data);
        countTextview.setText(""+pupSerchAdapter.getItemCount());
    }

    /**
     * Keeps the second list to devices that AppUtils.hasDevice accepts, whether the device is new
     * or already listed; a rejected device leaves the list unchanged. Unlike the main list, it
     * does not update the counter.
     */
    private void addDeviceList2(BlueDevice device) {
        int index = findDeviceIndex(device,pupSerchAdapter2.getData());
        if(index==-1 ){
            if(AppUtils.hasDevice(mActivity,device)){
                pupSerchAdapter2.addData(device);
            }
        }else {
            if(AppUtils.hasDevice(mActivity,device)){
                pupSerchAdapter2.setData(index,device);
            }
        }
        List<BlueDevice> data = pupSerchAdapter2.getData();
        Collections.sort(data);
        pupSerchAdapter2.setList(data);
    }

    private void registerIntent() {
        enableBluetooth = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a RESULT_OK with Bluetooth now on fetches the adapter and scanner. No
                    // scan starts here; the user has to tap the scan area again.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (isOpenBluetooth()) {
                            mBluetoothAdapter = ((BluetoothManager)mActivity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                        }
                    }
                });

        // Granting BLUETOOTH_CONNECT leads straight to the enable-Bluetooth request. A denial
        // shows the permission window, or dismisses it if it is already showing.
        requestBluetoothConnect = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (isGranted) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBluetooth.launch(intent);
            } else {
                AppUtils.showMsg(mActivity,"requestBluetoothConnect==11111111");
                PopupUtils.initPermWindow(mActivity);
                if(!PopupUtils.mPermWindow.isShowing()){
                    PopupUtils.showPermWindow(scanRelativeLayout);
                }else {
                    PopupUtils.mPermWindow.dismiss();
                }
            }
        });

        // Only a denial is handled, with the same message-and-window toggle as the connect
        // request.
        requestBluetoothScan = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (!isGranted) {
                AppUtils.showMsg(mActivity,"requestBluetoothScan==2222222");
                PopupUtils.initPermWindow(mActivity);
                if(!PopupUtils.mPermWindow.isShowing()){
                    PopupUtils.showPermWindow(scanRelativeLayout);
                }else {
                    PopupUtils.mPermWindow.dismiss();
                }
            }
        });

        requestBluetoothAdv = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (!isGranted) {
                AppUtils.showMsg(mActivity,"requestBluetoothAdv==333333");
                PopupUtils.initPermWindow(mActivity);
                if(!PopupUtils.mPermWindow.isShowing()){
                    PopupUtils.showPermWindow(scanRelativeLayout);
                }else {
                    PopupUtils.mPermWindow.dismiss();
                }
            }
        });


        requestLocation = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (!isGranted) {
                AppUtils.showMsg(mActivity,"requestLocation==44444444");
                PopupUtils.initPermWindow(mActivity);
                if(!PopupUtils.mPermWindow.isShowing()){
                    PopupUtils.showPermWindow(scanRelativeLayout);
                }else {
                    PopupUtils.mPermWindow.dismiss();
                }
            }
        });

        // The stored permiss value controls the permission window. On the first denial it is 0, so
        // it is set to 1 and nothing is shown. On later denials it is 1, so the window is toggled,
        // and noPermiss names the last denied permission in the result. When every permission is
        // granted, a scan starts at once.
        requestPemission=registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            int permiss = SharedPreferencesUtils.getSharedPreferencesDataInt(mActivity, "temp.sharedpreferences", "permiss");
            boolean isPermiss=false;
            String noPermiss="";
            for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                if(!entry.getValue()){
                    isPermiss=true;
                    noPermiss=entry.getKey();
                }
            }
            if(isPermiss&&permiss==0){
                SharedPreferencesUtils.setSharedPreferencesDataInt(mActivity,"temp.sharedpreferences","permiss",1);
            }
            if(isPermiss&&permiss==1){
                AppUtils.showMsg(mActivity,"requestPemission==55555"+noPermiss);
                PopupUtils.initPermWindow(mActivity);
                if(!PopupUtils.mPermWindow.isShowing()){
                    PopupUtils.showPermWindow(scanRelativeLayout);
                }else {
                    PopupUtils.mPermWindow.dismiss();
                }
            }
            if(!isPermiss){
                startScan();
            }
        });
    }


    /**
     * The adapter and scanner are fetched only when Bluetooth is on; otherwise both fields keep
     * whatever they held before.
     */
    private void initBlue() {

        if (isOpenBluetooth()) {
            mBluetoothAdapter = ((BluetoothManager)mActivity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
    }


    /**
     * Returns false both on a device without a Bluetooth adapter and when Bluetooth is off.
     */
    private boolean isOpenBluetooth() {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager)mActivity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Android 12 (API 31) added the BLUETOOTH_CONNECT, BLUETOOTH_SCAN and BLUETOOTH_ADVERTISE
     * runtime permissions, which onSingleClick checks only on these versions.
     */
    private boolean isAndroid12(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    private boolean hasPermission(String permission){
        return mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onFastClick(View v) {

    }

    private void showMsg(CharSequence msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds the full-screen, focusable popup once and binds every view that the scan methods use.
     * Both adapters share one item layout. Tapping an item in either list opens that device's
     * detail screen, and the recall button, the background and a downward swipe on pup_serch_ll1
     * drive the scan and the window.
     */
    public void initViewWindow(Context context, Handler handler) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pup_serch,null);

        mViewWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mViewWindow.setFocusable(true);
        mViewWindow.setOutsideTouchable(true);
        allPupLayout = view.findViewById(R.id.pup_serch_all);
        countTextview = view.findViewById(R.id.pup_serch_cot);
        sacnTextview = view.findViewById(R.id.pup_serch_recall_tv);
        sacnImageView = view.findViewById(R.id.pup_serch_recall_iv);
        myTextview = view.findViewById(R.id.pup_serch_lv1_tv);
        otherTextview = view.findViewById(R.id.pup_serch_lv_tv);

        ivImageView = view.findViewById(R.id.pup_serch_iv);
        iv1ImageView = view.findViewById(R.id.pup_serch_iv1);
        iv2ImageView = view.findViewById(R.id.pup_serch_iv2);
        ivRelativeLayout = view.findViewById(R.id.pup_serch_iv_rl);


        LinearLayout pup_serch_ll1 = view.findViewById(R.id.pup_serch_ll1);
        LinearLayout pup_serch_recall = view.findViewById(R.id.pup_serch_recall);
        RecyclerView listView = view.findViewById(R.id.pup_serch_lv);
        listView.setLayoutManager(new LinearLayoutManager(mActivity));
        listView.setNestedScrollingEnabled(false);
        pupSerchAdapter = new ScanningAdapter(R.layout.item_pup_serch);
        listView.setAdapter(pupSerchAdapter);
        listView1 = view.findViewById(R.id.pup_serch_lv1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        listView1.setLayoutManager(layoutManager);
        listView1.setNestedScrollingEnabled(false);
        pupSerchAdapter2 = new ScanningAdapter2(R.layout.item_pup_serch);
        listView1.setAdapter(pupSerchAdapter2);
        pupSerchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter,
                                    @NonNull View view, int position) {
                stopSW();
                startVb();
                // The device is read before dismiss and cancelDiscovery, because cancelDiscovery's
                // reflshAdapter replaces the main list and can shift positions.
                BlueDevice clickedDevice = (BlueDevice) adapter.getData().get(position);
                mViewWindow.dismiss();
                cancelDiscovery();
                ((MainActivity)mActivity).creatDeviceDetailFragment(clickedDevice);
            }
        });

        pupSerchAdapter2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter,
                                    @NonNull View view, int position) {
                stopSW();
                startVb();
                BlueDevice clickedDevice = (BlueDevice) adapter.getData().get(position);
                mViewWindow.dismiss();
                cancelDiscovery();
                ((MainActivity)mActivity).creatDeviceDetailFragment(clickedDevice);
            }
        });
        pup_serch_recall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVb();
                // Message 111 goes to the handler, which stops a running scan or starts a new one.
                handler.sendEmptyMessage(111);
            }
        });

        // Tapping outside the content closes the popup, stops the scan and resumes the flipper.
        view.findViewById(R.id.pup_serch_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewWindow.dismiss();
                cancelDiscovery();

                startSW();
            }
        });
        pup_serch_ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewWindow.dismiss();
                cancelDiscovery();

                startSW();
            }
        });
        // Tracks a drag on pup_serch_ll1. Returning isMove as true consumes the event, so a drag
        // does not also fire the click listener above. Example: down at y=100 and a move to y=140
        // gives +40, which is above 25, so the popup closes. A move to y=110 gives +10, which
        // resets isMove, so the tap is passed on as a click.
        pup_serch_ll1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        mPosX = motionEvent.getX();
                        mPosY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = motionEvent.getX();
                        mCurPosY = motionEvent.getY();
                        isMove = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // swipe down closes the window; an upward swipe keeps the move state
                        if ((mCurPosY - mPosY)> 0
                                && (Math.abs(mCurPosY - mPosY) > 25)) {
                            mViewWindow.dismiss();
                            cancelDiscovery();
                        } else if (!((mCurPosY - mPosY)< 0
                                && (Math.abs(mCurPosY - mPosY) > 25))) {
                            isMove=false;
                        }
                        break;
                }
                return isMove;
            }
        });
    }

    /**
     * Shows the popup at the bottom of the scan area's window and reloads the my-devices list from
     * AppUtils.getMyDevices. With isRefresh set, it also shows that section when it is non-empty
     * and filters those devices out of the main list.
     */
    public void showViewWindow(boolean isRefresh){
        mViewWindow.showAtLocation(scanRelativeLayout, Gravity.BOTTOM, 0, 0);
        pupSerchAdapter2.setList(AppUtils.getMyDevices(mActivity));
        allPupLayout.setVisibility(View.VISIBLE);
        if(isRefresh){
            if(pupSerchAdapter2.getData().size()>0){
                myTextview.setVisibility(View.VISIBLE);
                listView1.setVisibility(View.VISIBLE);
            }
            reflshAdapter();
        }
    }

    /**
     * Gesture state for the pup_serch_ll1 touch listener: the down position, the latest move
     * position, and whether the current touch counts as a drag.
     */
    boolean isMove = false;
    float mPosX = 0, mPosY = 0, mCurPosX = 0, mCurPosY = 0;

    /**
     * Closes the window with the bottom dialog animation, without refreshing the main list.
     */
    public void hideViewWindow(){
        mViewWindow.setAnimationStyle(R.style.BottomDialogAnimation);
        mViewWindow.dismiss();
        pupSerchAdapter2.setList(AppUtils.getMyDevices(mActivity));
        allPupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Created on the fragment's thread, so messages run there. Only what 111, sent by the recall
     * button, is handled, toggling the scan; other messages are ignored.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what==111){
                if(isScanning){
                    cancelDiscovery();
                }else {
                    startScan();
                }
            }
        }
    };


    /**
     * Keeps only the devices that AppUtils.hasDevice rejects. Example: with [A, B, C] and B
     * accepted, the main list becomes [A, C]; the counter text is not changed here.
     */
    public void reflshAdapter(){
        List<BlueDevice> data = pupSerchAdapter.getData();
        List<BlueDevice> blueDevices=new ArrayList<>();
        for(int i=0;i<data.size();i++){
            if(!AppUtils.hasDevice(mActivity,data.get(i))){
                blueDevices.add(data.get(i));
            }
        }
        pupSerchAdapter.setList(blueDevices);
    }


    /**
     * setAnim, setAnim1 and setAnim2 each load their own animation resource with a linear
     * interpolator, so each image moves at a constant rate; startWave runs all three.
     */
    private void setAnim(){
        Animation anim2 = AnimationUtils.loadAnimation(mActivity, R.anim.round_iv2);
        anim2.setInterpolator(new LinearInterpolator());
        ivImageView.startAnimation(anim2);
    }

    private void setAnim1(){
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.round_iv);
        anim.setInterpolator(new LinearInterpolator());
        iv1ImageView.startAnimation(anim);
    }

    private void setAnim2(){
        Animation anim1 = AnimationUtils.loadAnimation(mActivity, R.anim.round_iv1);
        anim1.setInterpolator(new LinearInterpolator());
        iv2ImageView.startAnimation(anim1);
    }

    public void startWave(){
        setAnim();
        setAnim1();
        setAnim2();
    }

    /**
     * Returns the main adapter's current data list itself, not a copy.
     */
    public List<BlueDevice> getList() {
        return pupSerchAdapter.getData();
    }


    @Override
    public boolean onBackPressed(){
        return false;
    }

    @Override
    public void onSingleClick(View v) {
        int id = v.getId();
        if (id == R.id.main_dy) {
            ((MainActivity)mActivity).creatDyFragment();
        } else if (id == R.id.main_scan) {
            // The listeners are empty, so the result of this call has no effect on the scan logic
            // that follows.
            GoogleStart.launchGooglePlay(mActivity, new GoogleStart.GoogleStarListener() {
                @Override
                public void OnCompleteListener() {

                }

                @Override
                public void OnErrorListener() {

                }
            });

            startVb();
            // With Bluetooth off on Android 12 or later, BLUETOOTH_CONNECT is needed before the
            // enable request, and the method returns without scanning. On older versions the
            // enable request is launched and the code goes on to the permission check.
            if (!isOpenBluetooth()) {
                if (isAndroid12()){
                    if (hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        enableBluetooth.launch(intent);
                    } else {
                        requestBluetoothConnect.launch(Manifest.permission.BLUETOOTH_CONNECT);
                    }
                    return;
                }else {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    enableBluetooth.launch(intent);
                }
            }

            // Collects every missing permission. If none are missing, the scan toggles at once;
            // otherwise the list goes to requestPemission, whose callback starts the scan when all
            // are granted.
            if (isAndroid12()){
                List<String> list=new ArrayList<>();
                if(!hasPermission(Manifest.permission.BLUETOOTH_CONNECT)){
                    list.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
                if(!hasPermission(Manifest.permission.BLUETOOTH_ADVERTISE)){
                    list.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                }
                if(!hasPermission(Manifest.permission.BLUETOOTH_SCAN)){
                    list.add(Manifest.permission.BLUETOOTH_SCAN);
                }
                if(!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)){
                    list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if(!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
                    list.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if(list.size()==0){
                    if (isScanning) {
                        cancelDiscovery();
                    } else {
                        startScan();
                    }
                }else {
                    // Copies the list into the String array that RequestMultiplePermissions takes.
                    String[] listString=new String[list.size()];
                    for (int i=0;i<list.size();i++){
                        listString[i] = list.get(i);
                    }
                    requestPemission.launch(listString);
                }
            }else {
                // Below Android 12, only the two location permissions are checked before scanning.
                List<String> list=new ArrayList<>();
                if(!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)){
                    list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if(!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
                    list.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if(list.size()==0){
                    if (isScanning) {
                        cancelDiscovery();
                    } else {
                        startScan();
                    }
                }else {
                    String[] listString=new String[list.size()];
                    for (int i=0;i<list.size();i++){
                        listString[i] = list.get(i);
                    }
                    requestPemission.launch(listString);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (getUserVisibleHint()) {
                startSW();
            } else {
                stopSW();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
