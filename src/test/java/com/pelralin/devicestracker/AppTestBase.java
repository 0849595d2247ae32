package com.pelralin.devicestracker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.StandInStore;
import com.pelralin.devicestracker.fragment.HomePageFragment;
import com.pelralin.devicestracker.fragment.ScanFragment;
import com.pelralin.devicestracker.utils.SoundPoolUtil;
import com.pelralin.devicestracker.view.AppUtils;
import com.renrotec.finder.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;

/** Starts MainActivity as the app does and drives it; resets the state that outlives a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void resetStatics() {
        // Frames come every 16 ms of the test clock, so endless animations can't stall it
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The map is static and would otherwise carry one test's scans into the next.
        MainActivity.historyBeanMap.clear();
        // The store's held purchases and launches also outlive a test.
        StandInStore.clear();
        // The singleton's pool would survive into the next test; releasing it makes the next init
        // load the beep again.
        SoundPoolUtil.getInstance().onDestroy();
    }

    /** A first launch shows the guide; a later one (the "first" flag stored) the home page. */
    protected MainActivity launch(boolean first) {
        start(first);
        // 600 ms covers the pages' 500 ms setup delay.
        idle(600);
        return activity;
    }

    /** Starts the app but lets none of the pages' 500 ms setup run yet. */
    protected MainActivity start(boolean first) {
        // An empty flag means a first launch. "1" means the guide was already seen, as LaunchTest
        // reads after a first launch.
        AppUtils.setFirst(RuntimeEnvironment.getApplication(), first ? "" : "1");
        // setup() takes the activity through create, start and resume, so the first fragment is
        // already added.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks, then lets the click throttle (300 ms) and posted work pass. */
    protected void click(View view) {
        view.performClick();
        idle(400);
    }

    protected void click(int id) {
        click(activity.findViewById(id));
    }

    protected Fragment top() {
        return activity.getFragment(R.id.main_frame);
    }

    static final String[] SCAN_PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    protected BluetoothAdapter bluetooth(boolean on) {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication()
                .getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    protected void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Bluetooth on and every scan permission granted, then a later launch: the home page. */
    protected MainActivity launchReadyToScan() {
        bluetooth(true);
        grant(SCAN_PERMISSIONS);
        return launch(false);
    }

    /**
     * Answers the last permission request as the system does, through the result of the activity
     * it started, granting or denying all it asked for.
     */
    protected String[] answerPermissions(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent asked;
        // Skips other activities started for a result until the permission request. If no request
        // was made, the lookup runs out and throws NullPointerException.
        do {
            asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction()));
        if (granted) {
            // Granted before the result arrives, so that a check the app makes on the result
            // already sees the permissions.
            grant(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        // One result for each requested name; the two arrays are paired by index.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Sent as the result the androidx permission contract reads its names and results from.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
        idle(100);
        return request.requestedPermissions;
    }

    protected static BluetoothClass bluetoothClass(int deviceClass) {
        // BluetoothClass has no public constructor. Its parcel form is one int, written and then
        // read back after rewinding to position 0.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(deviceClass);
        parcel.setDataPosition(0);
        BluetoothClass result = BluetoothClass.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    protected static BluetoothDevice device(String address, String name, int deviceClass) {
        // The address must be in MAC form, or getRemoteDevice throws IllegalArgumentException.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(bluetoothClass(deviceClass));
        return device;
    }

    /** A classic discovery result, as the system broadcasts it. */
    protected void found(BluetoothDevice device, int rssi) {
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // The cast is needed because receivers read EXTRA_RSSI as a short; an int extra would make
        // them get the default value instead.
        intent.putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Lets the broadcast reach the app's receiver.
        idle(100);
    }

    protected ScanFragment scanPage() {
        HomePageFragment home = (HomePageFragment) activity.getFragment(HomePageFragment.class.getSimpleName());
        // The scan page is child 0; LaunchTest checks the scan, history, settings order.
        return (ScanFragment) home.getChildFragmentManager().getFragments().get(0);
    }

    /** A view of the scan popup. */
    protected <T extends View> T popup(int id) {
        return scanPage().mViewWindow.getContentView().findViewById(id);
    }
}
