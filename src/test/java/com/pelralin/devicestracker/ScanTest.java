/*
 * Checks the Bluetooth scan popup of MainActivity end to end: which devices are listed and in what
 * order, and how saved devices are split off when a scan stops. It also covers how the popup
 * closes, when a scan ends by itself and is written to history, and when the subscription page
 * interrupts scanning. The remaining tests cover how Bluetooth enabling and runtime permissions
 * are requested. Devices arrive through the AppTestBase helper found, and in one case directly
 * through the BLE ScanCallback that the adapter's LE scanner holds. idle advances the main-looper
 * clock so timed steps and posted UI updates run. MainActivity.historyBeanMap is static, so its
 * entries are not tied to one activity.
 */
package com.pelralin.devicestracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelralin.devicestracker.fragment.DyFragment;
import com.pelralin.devicestracker.fragment.ScanFragment;
import com.pelralin.devicestracker.model.BlueDevice;
import com.pelralin.devicestracker.model.HistoryBean;
import com.pelralin.devicestracker.view.AppUtils;
import com.pelralin.devicestracker.view.PopupUtils;
import com.renrotec.finder.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScanTest extends AppTestBase {

    /**
     * Reduces a device list to its addresses so that order and membership can be compared with
     * List.equals.
     */
    private static List<String> addresses(List<BlueDevice> devices) {
        List<String> result = new ArrayList<>();
        for (BlueDevice device : devices) {
            result.add(device.getAddress());
        }
        return result;
    }

    /**
     * Reads the popup's scan control, which shows "Scanning" while a scan runs and "Rescan" once
     * it stops.
     */
    private String scanLabel() {
        return ((TextView) popup(R.id.pup_serch_recall_tv)).getText().toString();
    }

    @Test
    public void scanListsNamedDevicesNearestFirstAndKeepsSavedOnesApart() {
        BluetoothAdapter adapter = bluetooth(true);
        grant(SCAN_PERMISSIONS);
        BluetoothDevice buds = device("00:00:00:00:00:01", "Buds", 1028);
        BluetoothDevice watch = device("00:00:00:00:00:02", "Watch", 1796);
        BluetoothDevice phone = device("00:00:00:00:00:03", "Phone", 524);
        BluetoothDevice nameless = device("00:00:00:00:00:04", null, 1028);
        // A saved device with the watch's address is stored before the scan; it decides which list
        // the watch lands in once scanning stops.
        BlueDevice saved = new BlueDevice();
        saved.setAddress(watch.getAddress());
        saved.setName("Watch");
        saved.setDistan("3.00");
        saved.setBluetoothClass(bluetoothClass(1796));
        launch(false);
        AppUtils.setMyDevices(activity, saved);

        click(R.id.main_scan);
        ScanFragment scan = scanPage();
        assertTrue(scan.mViewWindow.isShowing());
        assertEquals("Scanning", scanLabel());
        assertEquals(View.VISIBLE, popup(R.id.pup_serch_iv_rl).getVisibility());
        assertNotNull(popup(R.id.pup_serch_iv).getAnimation());

        // Signals: Buds -75, Watch -60, the nameless device -40, Phone -55 over BLE, then Buds
        // again at -50. The nameless device is left out, and the second Buds result replaces the
        // first instead of adding a row. Rows sort strongest first (Buds -50, Phone -55, Watch
        // -60), which gives the count of 3.
        found(buds, -75);
        found(watch, -60);
        found(nameless, -40);
        // Taking the callback from the LE scanner's shadow shows that starting the scan registered
        // one.
        ScanCallback ble = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        ble.onScanResult(1, new ScanResult(phone, null, -55, SystemClock.elapsedRealtimeNanos()));
        found(buds, -50);
        assertEquals(List.of(buds.getAddress(), phone.getAddress(), watch.getAddress()),
                addresses(scan.pupSerchAdapter.getData()));
        assertEquals("3", ((TextView) popup(R.id.pup_serch_cot)).getText().toString());

        RecyclerView list = popup(R.id.pup_serch_lv);
        // Idling lets the RecyclerView lay out; before layout, findViewHolderForAdapterPosition
        // returns null.
        idle(1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Buds", ((TextView) row.findViewById(R.id.item_pup_serch_name)).getText().toString());
        assertEquals("1.00m", ((TextView) row.findViewById(R.id.item_pup_serch_dis)).getText().toString());
        assertEquals(49, ((ProgressBar) row.findViewById(R.id.item_pup_serch_bar)).getProgress());
        assertEquals(R.mipmap.icon_dtl12,
                shadowOf(row.findViewById(R.id.item_pup_serch_iv).getBackground()).getCreatedFromResId());

        // Clicking the control while a scan runs stops it.
        popup(R.id.pup_serch_recall).performClick();
        idle(100);
        assertEquals("Rescan", scanLabel());
        assertEquals(View.GONE, popup(R.id.pup_serch_iv_rl).getVisibility());
        // On stop, the saved watch moves from the live list to the second list, which becomes
        // visible; the other devices stay in the first list in the same order.
        assertEquals(List.of(buds.getAddress(), phone.getAddress()), addresses(scan.pupSerchAdapter.getData()));
        assertEquals(List.of(watch.getAddress()), addresses(scan.pupSerchAdapter2.getData()));
        assertEquals(View.VISIBLE, popup(R.id.pup_serch_lv1).getVisibility());

        // A second click starts a new scan.
        popup(R.id.pup_serch_recall).performClick();
        idle(100);
        assertEquals("Scanning", scanLabel());
        // Clicking pup_serch_view closes the popup, ends the scan and stops classic discovery.
        popup(R.id.pup_serch_view).performClick();
        idle(100);
        assertFalse(scan.mViewWindow.isShowing());
        assertEquals("Rescan", scanLabel());
        assertFalse(adapter.isDiscovering());
        // A result arriving after the popup closed is not added, and nothing from the earlier scan
        // remains.
        found(phone, -40);
        assertTrue(scan.pupSerchAdapter.getData().isEmpty());
    }

    @Test
    public void distanceIsWrittenWithAPointWhereTheLocaleUsesADecimalComma() {
        // The default locale is global to the JVM, so it is restored in finally to keep it from
        // leaking into later tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            launchReadyToScan();
            click(R.id.main_scan);
            // Under a decimal-comma locale, String.format("%.2f") would give "1,00"; the distance
            // must still be written with a point.
            found(device("00:00:00:00:00:06", "Tag", 1028), -50);
            RecyclerView list = popup(R.id.pup_serch_lv);
            idle(1000);
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("1.00m", ((TextView) row.findViewById(R.id.item_pup_serch_dis)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void swipeDownClosesThePopupAndSwipeUpKeepsIt() {
        launchReadyToScan();
        click(R.id.main_scan);
        View handle = popup(R.id.pup_serch_ll1);
        // Moving from y 100 to 60 drags upward by 40 px, which keeps the popup open.
        swipe(handle, 100, 60);
        assertTrue(scanPage().mViewWindow.isShowing());
        // Moving from y 10 to 60 drags downward by 50 px, which closes the popup and stops the
        // scan.
        swipe(handle, 10, 60);
        assertFalse(scanPage().mViewWindow.isShowing());
        assertEquals("Rescan", scanLabel());
    }

    /**
     * Sends down, move and up at x 10 over 60 ms, with move and up both at toY, then idles so the
     * dismissal and any posted work finish.
     */
    private void swipe(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10, toY, 0));
        idle(100);
    }

    @Test
    public void scanEndsAfterThirtySecondsAndHistoryDropsTheOldestOfSeven() {
        launchReadyToScan();
        // Seeds seven history entries keyed by their times, 1000 to 7000.
        for (long time = 1000; time <= 7000; time += 1000) {
            HistoryBean old = new HistoryBean();
            old.setTime(time);
            MainActivity.historyBeanMap.put(time, old);
        }
        click(R.id.main_scan);
        found(device("00:00:00:00:00:05", "Speaker", 1048), -60);
        // Thirty seconds on the looper clock are enough for the scan to end by itself without any
        // click.
        idle(30000);

        assertEquals("Rescan", scanLabel());
        // The new record would make eight, so the oldest key, 1000, is dropped to keep seven; the
        // presence of 2000 shows that only one entry went.
        assertEquals(7, MainActivity.historyBeanMap.size());
        assertFalse(MainActivity.historyBeanMap.containsKey(1000L));
        assertTrue(MainActivity.historyBeanMap.containsKey(2000L));
        // The seeded times stop at 7000, so the record from this scan is the one with a later
        // time.
        HistoryBean record = null;
        for (HistoryBean bean : MainActivity.historyBeanMap.values()) {
            if (bean.getTime() > 7000) {
                record = bean;
            }
        }
        // getAll counts the devices found in that scan: the one speaker.
        assertEquals(1, record.getAll());
        assertEquals("Speaker", record.getBlueDevices().get(0).getName());
    }

    @Test
    public void scanWithNothingFoundKeepsNoRecord() {
        launchReadyToScan();
        click(R.id.main_scan);
        // After the same 30 s timeout, a scan that found no devices writes nothing to history.
        idle(30000);
        assertEquals("Rescan", scanLabel());
        assertTrue(MainActivity.historyBeanMap.isEmpty());
    }

    /**
     * Counts the scans started until the subscription page is on top. The scan click starts the
     * first scan. Each pass that does not find DyFragment clicks the control twice (once to stop,
     * once to start another scan) and then idles 400 ms. Returns -1 if the page has not appeared
     * after 20 scans.
     */
    private int scansUntilSubscription() {
        click(R.id.main_scan);
        for (int scans = 1; scans <= 20; scans++) {
            if (top() instanceof DyFragment) {
                return scans;
            }
            popup(R.id.pup_serch_recall).performClick();
            popup(R.id.pup_serch_recall).performClick();
            idle(400);
        }
        return -1;
    }

    @Test
    public void eleventhScanOpensSubscriptionExceptOnTheFirstLaunch() {
        launchReadyToScan();
        // The subscription page appears when the eleventh scan starts, and the scan popup is
        // closed by then.
        assertEquals(11, scansUntilSubscription());
        assertFalse(scanPage().mViewWindow.isShowing());

        // After launch(true), the home page is created by hand, and then 20 scans pass without the
        // subscription page.
        launch(true);
        activity.creatHomePageFragment();
        idle(600);
        assertEquals(-1, scansUntilSubscription());
    }

    @Test
    public void bluetoothOffAsksToEnableItThenOnlyMissingPermissionsAreRequested() {
        bluetooth(false);
        launch(false);
        click(R.id.main_scan);
        // With Bluetooth off and nothing granted, only BLUETOOTH_CONNECT is requested first;
        // answerPermissions(true) grants it and returns what was requested.
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, answerPermissions(true));
        Intent enable = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The adapter is switched on before the result is delivered, as the system would do on
        // RESULT_OK.
        BluetoothAdapter adapter = bluetooth(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        idle(100);

        // Coarse location is already granted, so the second request lists only the three
        // permissions still missing.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        click(R.id.main_scan);
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION}, answerPermissions(true));
        assertTrue(scanPage().mViewWindow.isShowing());
        assertEquals("Scanning", scanLabel());
        // The scan starts both an LE scan callback and classic discovery.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void bluetoothSwitchedOnOutsideTheAppIsUsedByTheNextScan() {
        bluetooth(false);
        grant(SCAN_PERMISSIONS);
        launch(false);
        // Bluetooth is switched on after launch, outside the app, and the next scan uses it
        // without an enable request.
        BluetoothAdapter adapter = bluetooth(true);
        click(R.id.main_scan);
        assertTrue(adapter.isDiscovering());
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void secondPermissionDenialShowsMessageAndSettingsPopup() {
        bluetooth(true);
        launch(false);
        click(R.id.main_scan);
        // A first denial is silent: no toast and no settings popup.
        answerPermissions(false);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(PopupUtils.mPermWindow == null || !PopupUtils.mPermWindow.isShowing());

        click(R.id.main_scan);
        answerPermissions(false);
        // From the second denial on, a toast and the permission popup appear.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("requestPemission==55555"));
        assertTrue(PopupUtils.mPermWindow.isShowing());
        // OK opens this app's details page in system settings and closes the popup.
        PopupUtils.mPermWindow.getContentView().findViewById(R.id.pup_perm_ok).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.renrotec.finder", settings.getDataString());
        assertFalse(PopupUtils.mPermWindow.isShowing());

        click(R.id.main_scan);
        answerPermissions(false);
        // No closes the popup without opening settings.
        PopupUtils.mPermWindow.getContentView().findViewById(R.id.pup_perm_no).performClick();
        assertFalse(PopupUtils.mPermWindow.isShowing());
        Intent last = shadowOf(activity).getNextStartedActivity();
        assertFalse(Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(last.getAction()));
    }
}
