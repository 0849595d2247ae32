/*
 * Checks the subscription page and the billing lifecycle of MainActivity against the BillingClient
 * shown here and StandInStore. It covers the prices shown, how the chosen plan is highlighted,
 * which product a buy launches, and what a held or pending purchase unlocks at start. It also
 * checks that billing stops answering once the activity is destroyed.
 */
package com.pelralin.devicestracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.pelralin.devicestracker.fragment.DyFragment;
import com.pelralin.devicestracker.fragment.HomePageFragment;
import com.pelralin.devicestracker.utils.PayUtil;
import com.pelralin.devicestracker.view.AppUtils;
import com.renrotec.finder.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionTest extends AppTestBase {

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A box's state is read from the mipmap its background was created from, checked in month,
     * week, year order.
     */
    private void assertBoxes(int month, int week, int year) {
        int[] boxes = {R.id.dy_mon, R.id.dy_wek, R.id.dy_year};
        int[] expected = {month, week, year};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], shadowOf(activity.findViewById(boxes[i]).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void subscriptionPageShowsPricesHighlightsChoiceAndPaysIt() {
        launch(false);
        activity.creatDyFragment();
        idle(400);
        assertEquals("$5.99", text(R.id.dy_tv1));
        assertEquals("$1.99", text(R.id.dy_tv2));
        assertEquals("$29.99", text(R.id.dy_tv3));
        // Before any click, the week box is the marked one (icon_dy21), while month and year show
        // icon_dy18.
        assertBoxes(R.mipmap.icon_dy18, R.mipmap.icon_dy21, R.mipmap.icon_dy18);

        click(R.id.dy_mon);
        // A chosen box shows icon_dy19; the week box, once unchosen, shows icon_dy20 rather than
        // icon_dy18.
        assertBoxes(R.mipmap.icon_dy19, R.mipmap.icon_dy20, R.mipmap.icon_dy18);
        click(R.id.dy_year);
        assertBoxes(R.mipmap.icon_dy18, R.mipmap.icon_dy20, R.mipmap.icon_dy19);
        // Next buys the box chosen last: first the year plan, then, after week is chosen, the week
        // plan.
        click(R.id.dy_next);
        click(R.id.dy_wek);
        click(R.id.dy_next);
        assertEquals(List.of("com.renrotec.finder.year offer-com.renrotec.finder.year",
                "com.renrotec.finder.week offer-com.renrotec.finder.week"), StandInStore.LAUNCHED);
        // StandInStore holds nothing, so each flow ends USER_CANCELED and no token is saved.
        assertEquals("", AppUtils.getToken(activity));

        click(R.id.dy_close);
        assertTrue(top() instanceof HomePageFragment);
    }

    @Test
    public void heldPurchaseIsStoredAtStartAndHidesTheBuyControls() {
        Purchase purchase = StandInStore.hold("bought", Purchase.PurchaseState.PURCHASED);
        launch(false);
        // The test expects "123" as the saved token, not the purchase token "bought".
        assertEquals("123", AppUtils.getToken(activity));
        assertTrue(purchase.isAcknowledged());
        assertEquals(View.GONE, activity.findViewById(R.id.main_dy).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.his_dy).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sett_buy).getVisibility());
    }

    @Test
    public void pendingPurchaseUnlocksNothing() {
        Purchase purchase = StandInStore.hold("waiting", Purchase.PurchaseState.PENDING);
        launch(false);
        assertEquals("", AppUtils.getToken(activity));
        assertFalse(purchase.isAcknowledged());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sett_buy).getVisibility());
    }

    @Test
    public void billingIsReleasedWhenTheActivityIsDestroyed() {
        launch(false);
        List<Integer> codes = new ArrayList<>();
        // While the activity lives the query gets OK. After destroy, the same singleton gets
        // SERVICE_DISCONNECTED, which is the client's answer once endConnection has set it to
        // CLOSED.
        PayUtil.INSTANCE.getSkuDetail((result, list) -> codes.add(result.getResponseCode()));
        controller.pause().stop().destroy();
        PayUtil.INSTANCE.getSkuDetail((result, list) -> codes.add(result.getResponseCode()));
        assertEquals(List.of(BillingClient.BillingResponseCode.OK, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED),
                codes);
    }
}
