/*
 * Runs two scans that find devices through broadcasts, then checks the history tab and one scan's
 * detail page, including the newest-first order and the icon for each device.
 */
package com.pelralin.devicestracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralin.devicestracker.fragment.DyFragment;
import com.pelralin.devicestracker.fragment.HistoryDtlFragment;
import com.pelralin.devicestracker.fragment.HomePageFragment;
import com.pelralin.devicestracker.model.HistoryBean;
import com.pelralin.devicestracker.view.AppUtils;
import com.renrotec.finder.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryTest extends AppTestBase {

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsScansNewestFirstAndOpensTheirDevices() {
        launchReadyToScan();
        click(R.id.main_scan);
        found(device("00:00:00:00:00:31", "Buds", 1028), -60);
        // Waiting 30 s lets the first scan run out and be recorded; recall then starts a second
        // scan that finds the laptop and the buds again.
        idle(30000);
        popup(R.id.pup_serch_recall).performClick();
        found(device("00:00:00:00:00:32", "Laptop", 268), -50);
        found(device("00:00:00:00:00:31", "Buds", 1028), -60);
        idle(30000);
        // HistoryBean's natural order puts the newest record first, the order the list is expected
        // to show.
        List<HistoryBean> records = new ArrayList<>(MainActivity.historyBeanMap.values());
        Collections.sort(records);

        click(R.id.homepage_his);
        ListView list = activity.findViewById(R.id.his_lv);
        idle(400);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getChildAt(0);
        assertEquals(AppUtils.millisecondToTime(records.get(0).getTime()), text(newest, R.id.item_hist_tv3));
        assertTrue(text(newest, R.id.item_hist_tv3).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        // The newest scan found both devices, the older one only the buds.
        assertEquals("2 Devices", text(newest, R.id.item_hist_tv4));
        assertEquals("1 Devices", text(list.getChildAt(1), R.id.item_hist_tv4));

        click(newest.findViewById(R.id.item_hist_ll));
        assertTrue(top() instanceof HistoryDtlFragment);
        assertEquals("2", ((TextView) activity.findViewById(R.id.his_dtl_count)).getText().toString());
        ListView devices = activity.findViewById(R.id.his_dtl_lv);
        idle(400);
        // The laptop, heard at -50 against the buds' -60, is expected first in the scan's device
        // list.
        View laptop = devices.getChildAt(0);
        assertEquals("Laptop", text(laptop, R.id.item_his_dtl_name));
        assertEquals(R.mipmap.icon_dev4,
                shadowOf(laptop.findViewById(R.id.item_his_dtl_iv).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.icon_dev1,
                shadowOf(devices.getChildAt(1).findViewById(R.id.item_his_dtl_iv).getBackground()).getCreatedFromResId());

        click(R.id.his_dtl_back);
        assertTrue(top() instanceof HomePageFragment);
        // With no subscription bought, the history tab's subscribe entry is visible and opens the
        // offer page.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.his_dy).getVisibility());
        click(R.id.his_dy);
        assertTrue(top() instanceof DyFragment);
    }
}
