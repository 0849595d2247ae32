/*
 * Drives app entry points on the Robolectric main looper: the Google Play subscription path
 * against StandInStore, the one-shot location request, the notice and pay-result popups, and the
 * AppUtils date conversions. Most tests start MainActivity through launch from AppTestBase. They
 * then call idle so that callbacks posted to the main thread, such as the billing setup answer,
 * run before the assertions. StandInStore is static and shared, so the billing test clears it
 * between steps.
 */
package com.pelralin.devicestracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.pelralin.devicestracker.fragment.HomePageFragment;
import com.pelralin.devicestracker.view.AppUtils;
import com.pelralin.devicestracker.view.PopupUtils;
import com.renrotec.finder.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PublicCallsTest extends AppTestBase {

    @Test
    public void googlePayStoresAndAcknowledgesSubscriptionsAndReportsUnpaidPurchase() {
        launch(false);
        Purchase purchase = StandInStore.hold("gp-token", Purchase.PurchaseState.PURCHASED);
        activity.initGooglePay("com.renrotec.finder.week");
        // Billing setup finishes through a post to the main looper, so without idling the held
        // purchase would not yet be read, stored or acknowledged.
        idle(100);
        assertEquals("gp-token", AppUtils.getToken(activity));
        assertTrue(purchase.isAcknowledged());

        // clear() empties the store, so LAUNCHED below holds only this launch and only the new
        // purchase is held.
        StandInStore.clear();
        Purchase bought = StandInStore.hold("gp-bought", Purchase.PurchaseState.PURCHASED);
        activity.googlePayUtil.purchaseSubs(activity, "com.renrotec.finder.week");
        idle(100);
        // Each launch is logged as the product id, a space and the offer token; here the offer
        // token is the product id prefixed with "offer-".
        assertEquals(List.of("com.renrotec.finder.week offer-com.renrotec.finder.week"), StandInStore.LAUNCHED);
        assertEquals("gp-bought", AppUtils.getToken(activity));
        assertTrue(bought.isAcknowledged());

        // With nothing held, the billing flow answers USER_CANCELED with the message "unpaid" and
        // no purchases, and the app turns that into a failure toast instead of storing a token.
        StandInStore.clear();
        activity.googlePayUtil.purchaseSubs(activity, "com.renrotec.finder.week");
        idle(100);
        assertEquals("PurchaseFail=unpaid1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getLocationKeepsOneFixAndNeedsThePermission() {
        launch(false);
        HomePageFragment home = (HomePageFragment) top();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager locations = shadowOf(manager);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Without a location permission, getLocation registers nothing even though GPS is enabled.
        home.getLocation();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Two calls in a row still leave one GPS listener, so a repeated request does not stack
        // listeners.
        home.getLocation();
        home.getLocation();
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // Destroying the activity unregisters the pending listener.
        controller.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        launch(false);
        home = (HomePageFragment) top();
        home.getLocation();
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        // Delivering a single fix at 52.5, 13.4 ends the request: the listener is removed after
        // the first update.
        locations.simulateLocation(fix);
        idle(100);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        // Once a fix has arrived, later calls register nothing.
        home.getLocation();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void noticeAndPayResultWindowsAct() {
        launch(false);
        View anchor = activity.findViewById(R.id.main_frame);
        List<Integer> messages = new ArrayList<>();
        // Records each message's what value so that the message sent by the OK button can be
        // checked.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        PopupUtils.initNoticeWindow(activity, handler);
        PopupUtils.showNoticeWindow(anchor);
        // The terms text starts an activity for the terms page but leaves the notice showing.
        PopupUtils.mNoticeWindow.getContentView().findViewById(R.id.pup_notice_tv1).performClick();
        assertEquals("https://docs.example/terms-page", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(PopupUtils.mNoticeWindow.isShowing());
        PopupUtils.mNoticeWindow.getContentView().findViewById(R.id.pup_notice_ok).performClick();
        // Idling runs the messages queued on the main looper, which is where this handler receives
        // them.
        idle(100);
        assertEquals(List.of(1), messages);
        assertFalse(PopupUtils.mNoticeWindow.isShowing());

        PopupUtils.initNoticeWindow(activity, handler);
        PopupUtils.showNoticeWindow(anchor);
        // Declining the notice finishes the activity.
        PopupUtils.mNoticeWindow.getContentView().findViewById(R.id.pup_notice_no).performClick();
        assertTrue(activity.isFinishing());

        PopupUtils.initPayResultWindow(activity, "Payment received");
        PopupUtils.showPayResultWindow(anchor);
        View content = PopupUtils.mPayResultWindow.getContentView();
        assertEquals("Payment received", ((TextView) content.findViewById(R.id.pup_pay_notice_tv)).getText().toString());
        content.findViewById(R.id.pup_pay_notice_ok).performClick();
        assertFalse(PopupUtils.mPayResultWindow.isShowing());
    }

    @Test
    public void dateHelpersRoundTripAndRejectBadText() throws Exception {
        long noon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 12:30:00").getTime();
        assertEquals("2024-03-05", AppUtils.millisecondToDate(noon));
        // secondToDate takes seconds, so the millisecond value is divided by 1000 first.
        assertEquals("2024-03-05", AppUtils.secondToDate(noon / 1000));
        assertEquals("03/05/2024 12:30", AppUtils.millisecondToTime(noon));
        // 12:30 is 45,000 s, or 45,000,000 ms, after midnight, so dateToMillisecond gives the
        // start of that day.
        assertEquals(noon - 45000000L, AppUtils.dateToMillisecond("2024-03-05"));
        assertEquals(noon, AppUtils.dayToMillisecond("2024-03-05 12:30:00"));
        // Text that does not match the expected pattern gives -1 rather than throwing;
        // dayToMillisecond also needs the time part.
        assertEquals(-1, AppUtils.dateToMillisecond("March 5"));
        assertEquals(-1, AppUtils.dayToMillisecond("2024-03-05"));
    }
}
