/*
 * Walks the first-launch guide: the pager's next and skip buttons, the views that appear over time
 * on each page, the offer page's purchase, restore and close buttons, and taps or back presses
 * that come before the pages are set up.
 */
package com.pelralin.devicestracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.pelralin.devicestracker.fragment.Guide4Fragment;
import com.pelralin.devicestracker.fragment.HomePageFragment;
import com.pelralin.devicestracker.view.AppUtils;
import com.renrotec.finder.R;

import org.junit.Test;

import java.util.Collections;

public class GuideTest extends AppTestBase {

    /**
     * Resource id the guide header's background was created from; it changes with the page.
     */
    private int header() {
        return shadowOf(activity.findViewById(R.id.guide_iv).getBackground()).getCreatedFromResId();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void nextAndSkipWalkThePagesThenOpenTheOffer() {
        launch(true);
        ViewPager pager = activity.findViewById(R.id.guide_viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_gd1, header());

        click(R.id.guide_next);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_gd23, header());
        assertFalse(shown(R.id.gd2_iv2));
        // Views on the second page appear over time, and 3 s is enough for all four.
        idle(3000);
        assertTrue(shown(R.id.gd2_map) && shown(R.id.gd2_iv1) && shown(R.id.gd2_iv2) && shown(R.id.gd2_iv4));

        // Skip moves on one page, just as next does here.
        click(R.id.guide_sk);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_gd24, header());
        idle(2500);
        assertTrue(shown(R.id.gd3_iv1) && shown(R.id.gd3_iv4));

        click(R.id.guide_next);
        assertTrue(top() instanceof Guide4Fragment);
    }

    @Test
    public void tapsAndBackBeforeThePagerIsBuiltDoNotCrash() {
        // start sets the first-launch flag again and waits only 400 ms, under the 500 ms setup, so
        // the click finds no pager yet and must be ignored.
        start(true);
        idle(400);
        activity.findViewById(R.id.guide_next).performClick();
        idle(600);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.guide_viewpager)).getCurrentItem());
        assertEquals(R.mipmap.icon_gd1, header());

        // A second fresh activity, backed out of at once; afterwards the main frame holds no
        // fragment.
        start(true);
        activity.onBackPressed();
        idle(600);
        assertNull(top());
    }

    @Test
    public void offerPagePaysWeeklyRestoresAndCloses() {
        launch(true);
        activity.creatGuide4Fragment();
        idle(3000);
        assertTrue(shown(R.id.gd4_iv4));

        // Buying the weekly offer only launches the billing flow; with no purchase held, the token
        // stays unset.
        click(R.id.gd4_next);
        assertEquals(Collections.singletonList("com.renrotec.finder.week offer-com.renrotec.finder.week"),
                StandInStore.LAUNCHED);
        assertEquals("", AppUtils.getToken(activity));
        assertTrue(top() instanceof Guide4Fragment);

        // A pending purchase is not enough to restore; a purchased one is acknowledged and sets
        // the token.
        StandInStore.hold("waiting", Purchase.PurchaseState.PENDING);
        click(R.id.gd4_re);
        assertEquals("", AppUtils.getToken(activity));
        Purchase bought = StandInStore.hold("restored", Purchase.PurchaseState.PURCHASED);
        click(R.id.gd4_re);
        assertTrue(bought.isAcknowledged());
        assertEquals("123", AppUtils.getToken(activity));

        click(R.id.gd4_close);
        idle(400);
        assertTrue(top() instanceof HomePageFragment);
    }
}
