package com.pelralin.devicestracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.StandInStore;
import com.pelralin.devicestracker.view.AppUtils;
import com.renrotec.finder.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Starts MainActivity as the app does and drives it; resets the state that outlives a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected MainActivity activity;

    @Before
    public void resetStatics() {
        // Frames come every 16 ms of the test clock, so endless animations can't stall it
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        MainActivity.historyBeanMap.clear();
        StandInStore.clear();
    }

    /** A first launch shows the guide; a later one (the "first" flag stored) the home page. */
    protected MainActivity launch(boolean first) {
        if (!first) {
            AppUtils.setFirst(RuntimeEnvironment.getApplication(), "1");
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(600);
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
}
