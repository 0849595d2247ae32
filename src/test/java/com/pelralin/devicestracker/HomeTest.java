/*
 * Checks the home page's three tabs, its settings rows, and how back and an early close behave.
 * Tabs are tapped through their click listeners, settings rows are judged by the intents or toasts
 * they produce, and back is sent as key events.
 */
package com.pelralin.devicestracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelralin.devicestracker.fragment.DyFragment;
import com.pelralin.devicestracker.fragment.HomePageFragment;
import com.pelralin.devicestracker.model.HistoryBean;
import com.renrotec.finder.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class HomeTest extends AppTestBase {

    /**
     * The chosen tab's label must be white, and the other two must take the hui colour.
     */
    private void assertTabColours(int white) {
        int[] labels = {R.id.homepage_scan_tv, R.id.homepage_his_tv, R.id.homepage_set_tv};
        for (int label : labels) {
            int colour = activity.getColor(label == white ? R.color.white : R.color.hui);
            assertEquals(colour, ((TextView) activity.findViewById(label)).getCurrentTextColor());
        }
    }

    @Test
    public void tabsSwitchPagesRecolourLabelsAndRefreshHistory() {
        launch(false);
        ViewPager pager = activity.findViewById(R.id.homepage_viewpager);
        assertTabColours(R.id.homepage_scan_tv);
        // A record put straight into the shared history map must show once the history tab is
        // chosen, so switching tabs reloads the list.
        HistoryBean record = new HistoryBean();
        record.setTime(1000L);
        record.setAll(0);
        record.setBlueDevices(new ArrayList<>());
        MainActivity.historyBeanMap.put(1000L, record);

        click(R.id.homepage_his);
        assertEquals(1, pager.getCurrentItem());
        assertTabColours(R.id.homepage_his_tv);
        assertEquals(1, ((ListView) activity.findViewById(R.id.his_lv)).getAdapter().getCount());

        // Tapping the settings tab twice must leave it on page 2.
        click(R.id.homepage_set);
        click(R.id.homepage_set);
        assertEquals(2, pager.getCurrentItem());
        assertTabColours(R.id.homepage_set_tv);

        click(R.id.homepage_scan);
        assertEquals(0, pager.getCurrentItem());
        assertTabColours(R.id.homepage_scan_tv);
    }

    @Test
    public void closingTheAppBeforeThePagesAreBuiltDoesNotCrash() {
        // The activity is destroyed before the pages' 500 ms setup runs; the 600 ms wait then lets
        // that delayed work fire on a destroyed activity.
        start(false);
        controller.pause().stop().destroy();
        idle(600);
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void settingsRowsOpenTheirPages() {
        launch(false);
        click(R.id.homepage_set);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sett_buy).getVisibility());
        // The buy row opens the offer page; back returns to the home page for the remaining rows.
        click(R.id.sett_buy);
        assertTrue(top() instanceof DyFragment);
        activity.onBackPressed();
        idle(400);

        click(R.id.sett_ll1);
        assertEquals("under development", ShadowToast.getTextOfLatestToast());
        click(R.id.sett_ll2);
        // Privacy and terms open view intents for their pages, share wraps a send intent in a
        // chooser, and rate opens the store listing.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://policy.example/privacy", privacy.getDataString());
        click(R.id.sett_ll3);
        assertEquals("https://policy.example/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.sett_ll4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.renrotec.finder",
                share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.sett_ll5);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.renrotec.finder", rate.getDataString());
    }

    /**
     * Down then up, as a hardware back key sends them, then time for the fragment change.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(400);
    }

    @Test
    public void backKeepsTheHomePageAndClosesAnyOther() {
        launch(false);
        // Back on the home page must neither remove it nor finish the activity.
        pressBack();
        assertTrue(top() instanceof HomePageFragment);
        assertFalse(activity.isFinishing());

        activity.creatDyFragment();
        assertTrue(top() instanceof DyFragment);
        // Back on any other page removes that page and shows home again.
        pressBack();
        assertTrue(top() instanceof HomePageFragment);
        assertFalse(activity.isFinishing());
    }
}
