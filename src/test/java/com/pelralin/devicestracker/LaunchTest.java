/*
 * Checks the start-up choice between the guide and the home page, and the home page's three child
 * pages.
 */
package com.pelralin.devicestracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelralin.devicestracker.fragment.GuidePageFragment;
import com.pelralin.devicestracker.fragment.HistoryFragment;
import com.pelralin.devicestracker.fragment.HomePageFragment;
import com.pelralin.devicestracker.fragment.ScanFragment;
import com.pelralin.devicestracker.fragment.SetFragment;
import com.pelralin.devicestracker.view.AppUtils;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchShowsGuideAndLaterLaunchesShowHome() {
        launch(true);
        assertTrue(top() instanceof GuidePageFragment);
        // The first launch stores "1" as the flag, so a later start would skip the guide.
        assertEquals("1", AppUtils.getFirst(activity));
        assertTrue(activity.ifFirstFlag);

        // launch builds a new activity, this time with the flag already set.
        launch(false);
        assertTrue(top() instanceof HomePageFragment);
        assertTrue(!activity.ifFirstFlag);
        HomePageFragment home = (HomePageFragment) top();
        // The child pages follow the tab order: scan, history, settings.
        assertEquals(3, home.getChildFragmentManager().getFragments().size());
        assertTrue(home.getChildFragmentManager().getFragments().get(0) instanceof ScanFragment);
        assertTrue(home.getChildFragmentManager().getFragments().get(1) instanceof HistoryFragment);
        assertTrue(home.getChildFragmentManager().getFragments().get(2) instanceof SetFragment);
    }
}
