/*
 * Drives the device detail page end to end: each test scans, finds the watch and opens its row,
 * then taps the page's buttons and checks icons, the saved-device list, the looping tone, the
 * music volume and the vibrator. volumeAfterTick feeds a new signal strength, waits 1000 ms for
 * one tick of the page's timer and reads the volume back. Vibrate and locate need a subscription,
 * which StandInStore supplies. The last test checks the my-devices page, where saved and scanned
 * devices each sort nearest first.
 */
package com.pelralin.devicestracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelralin.devicestracker.fragment.DeviceDetailFragment;
import com.pelralin.devicestracker.fragment.DyFragment;
import com.pelralin.devicestracker.fragment.HomePageFragment;
import com.pelralin.devicestracker.fragment.MyDevFragment;
import com.pelralin.devicestracker.model.BlueDevice;
import com.pelralin.devicestracker.utils.SoundPoolUtil;
import com.pelralin.devicestracker.view.AppUtils;
import com.renrotec.finder.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DeviceDetailTest extends AppTestBase {
    /**
     * JUnit builds a new instance per test, so each test gets a freshly shadowed device at this
     * address.
     */
    private final BluetoothDevice watch = device("00:00:00:00:00:11", "Watch", 1796);
    private AudioManager audio;

    /** Scans, finds the watch at 2.51 m and taps its row. */
    private void openWatch() {
        launchReadyToScan();
        // Kept so tests can set and read the music stream volume that the page steers.
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        click(R.id.main_scan);
        found(watch, -60);
        idle(1000);
        RecyclerView list = popup(R.id.pup_serch_lv);
        // The watch is the only device found, so it sits at position 0.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(400);
        assertTrue(top() instanceof DeviceDetailFragment);
    }

    private int background(int id) {
        // Compares icons by the resource the background was built from rather than by drawable
        // objects.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static SoundPool soundPool() throws Exception {
        // The pool is private; reading it shows what was played and whether onDestroy released it,
        // leaving null.
        Field field = SoundPoolUtil.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(SoundPoolUtil.getInstance());
    }

    /** The volume after one tick of the detail page's timer, the watch now at rssi. */
    private int volumeAfterTick(int volume, int rssi) {
        // Setting the volume first makes the change from one tick measurable from a known level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        found(watch, rssi);
        idle(1000);
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void detailShowsTheDeviceSavesItAndSteersTheSound() throws Exception {
        openWatch();
        assertEquals("Watch", ((TextView) activity.findViewById(R.id.dev_dtl_name)).getText().toString());
        assertEquals(R.mipmap.icon_dtl16, background(R.id.dev_dtl_iv));
        assertEquals(47, ((ProgressBar) activity.findViewById(R.id.dev_dtl_bar)).getProgress());
        assertEquals("94%", ((TextView) activity.findViewById(R.id.dev_dtl_proint)).getText().toString());

        BlueDevice shown = new BlueDevice();
        shown.setAddress(watch.getAddress());
        // The save button toggles: the first tap stores the watch, the second removes it, the
        // third stores it again with its name.
        click(R.id.dev_dtl_sc);
        assertEquals(R.mipmap.icon_dtl4, background(R.id.dev_dtl_sc));
        assertTrue(AppUtils.hasDevice(activity, shown));
        click(R.id.dev_dtl_sc);
        assertEquals(R.mipmap.icon_dtl5, background(R.id.dev_dtl_sc));
        assertFalse(AppUtils.hasDevice(activity, shown));
        click(R.id.dev_dtl_sc);
        assertEquals("Watch", AppUtils.getMyDevices(activity).get(0).getName());

        // Starting from 10 makes one step up or down show as 11 or 9.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        click(R.id.dev_dtl_iv1);
        assertEquals(R.mipmap.icon_dtl6, background(R.id.dev_dtl_iv1));
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.beep));
        // With the tone on, a strong -50 signal raises the volume one step and a weak -75 lowers
        // it one step.
        assertEquals(11, volumeAfterTick(10, -50));
        assertEquals(9, volumeAfterTick(10, -75));
        click(R.id.dev_dtl_iv1);
        assertEquals(R.mipmap.icon_dtl7, background(R.id.dev_dtl_iv1));
        // Once the tone is off, ticks leave the volume alone.
        assertEquals(10, volumeAfterTick(10, -50));

        click(R.id.dev_dtl_ok);
        assertTrue(top() instanceof HomePageFragment);
        assertTrue(scanPage().mViewWindow.isShowing());
        // Leaving by the confirm button keeps the scan popup open, with the watch in
        // pupSerchAdapter2 and pupSerchAdapter empty; hidePup(true) then closes it.
        assertEquals(1, scanPage().pupSerchAdapter2.getData().size());
        assertTrue(scanPage().pupSerchAdapter.getData().isEmpty());
        activity.hidePup(true);
        idle(100);
        assertFalse(scanPage().mViewWindow.isShowing());
    }

    @Test
    public void volumeStepsStayWithinFiveAndFifteen() {
        openWatch();
        click(R.id.dev_dtl_iv1);
        // Steps stay within 5 to 15: at 15 a strong signal keeps 15, at 5 a weak one keeps 5, and
        // from 0 the volume comes back as 8.
        assertEquals(15, volumeAfterTick(15, -50));
        assertEquals(5, volumeAfterTick(5, -75));
        assertEquals(8, volumeAfterTick(0, -50));
    }

    @Test
    public void vibrateAndLocateNeedTheSubscription() {
        openWatch();
        // Without a subscription, both locate and vibrate open the offer page instead.
        click(R.id.dev_dtl_iv3);
        assertTrue(top() instanceof DyFragment);
        activity.onBackPressed();
        idle(400);
        click(R.id.dev_dtl_iv2);
        assertTrue(top() instanceof DyFragment);

        // Holding a bought purchase lets the offer page's next button acknowledge it and store the
        // token.
        Purchase purchase = StandInStore.hold("bought", Purchase.PurchaseState.PURCHASED);
        click(R.id.dy_next);
        assertEquals("123", AppUtils.getToken(activity));
        assertTrue(purchase.isAcknowledged());
        activity.onBackPressed();
        idle(400);

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        click(R.id.dev_dtl_iv2);
        assertTrue(top() instanceof DeviceDetailFragment);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Vibrator patterns alternate off and on times in ms; repeat index 1 loops from the second
        // entry, so the first 500 ms delay runs only once.
        assertArrayEquals(new long[]{500, 500, 500, 500, 500, 500, 500, 1000, 500, 1000, 500, 1000, 500, 500,
                500, 500, 500, 500, 3000}, shadowOf(vibrator).getPattern());
        assertEquals(1, shadowOf(vibrator).getRepeat());
        assertEquals(R.mipmap.icon_dtl8, background(R.id.dev_dtl_iv2));
        click(R.id.dev_dtl_iv2);
        assertTrue(shadowOf(vibrator).isCancelled());
        assertEquals(R.mipmap.icon_dtl9, background(R.id.dev_dtl_iv2));

        // Once subscribed, locate only shows a hint toast.
        click(R.id.dev_dtl_iv3);
        assertEquals("The Location will show you when you are near 20% of the meter!", ShadowToast.getTextOfLatestToast());
        click(R.id.dev_dtl_iv2);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Destroying the activity must stop a running vibration.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void backLeavesTheDetailAndStopsSoundAndTimer() throws Exception {
        openWatch();
        click(R.id.dev_dtl_iv1);
        click(R.id.dev_dtl_back);
        assertTrue(top() instanceof HomePageFragment);
        // Back releases the sound pool and stops the timer, so ticks no longer move the volume.
        assertNull(soundPool());
        assertEquals(10, volumeAfterTick(10, -50));
    }

    private static List<String> names(BaseQuickAdapter<?, ?> adapter) {
        List<String> names = new ArrayList<>();
        for (Object device : adapter.getData()) {
            names.add(((BlueDevice) device).getName());
        }
        return names;
    }

    @Test
    public void myDevicesListsSavedAndScannedDevicesNearestFirst() {
        launchReadyToScan();
        // Saved farthest first, so the order shown must come from sorting by distance.
        for (String[] saved : new String[][]{{"A", "Far", "9.00"}, {"B", "Near", "2.00"}}) {
            BlueDevice device = new BlueDevice();
            device.setAddress(saved[0]);
            device.setName(saved[1]);
            device.setDistan(saved[2]);
            device.setBluetoothClass(bluetoothClass(1028));
            AppUtils.setMyDevices(activity, device);
        }
        click(R.id.main_scan);
        found(device("00:00:00:00:00:21", "Speaker", 1048), -75);
        // The laptop's -55 is stronger than the speaker's -75, so it is expected first among the
        // scanned devices.
        found(device("00:00:00:00:00:22", "Laptop", 256), -55);

        // Opened directly, while the scan's results are still held.
        activity.creatMyDevFragment();
        idle(400);
        MyDevFragment page = (MyDevFragment) top();
        RecyclerView mine = page.getView().findViewById(R.id.my_dev_mylist);
        RecyclerView others = page.getView().findViewById(R.id.my_dev_otherlist);
        assertEquals(List.of("Near", "Far"), names((BaseQuickAdapter<?, ?>) mine.getAdapter()));
        assertEquals(List.of("Laptop", "Speaker"), names((BaseQuickAdapter<?, ?>) others.getAdapter()));
        click(R.id.my_dev_back);
        assertTrue(top() instanceof HomePageFragment);
    }
}
