/*
 * Loads banner placements through AdController against a StubAdServer and checks the callback
 * sequence. Only Robolectric's main-looper clock is moved, so a refresh can be tested without real
 * waiting.
 */
package com.velrilio.sdk.adcontrol;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.models.ADStrategy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest extends TestSupport {

    @Before
    public void setUpServer() throws Exception {
        // "banner" refreshes every 40 s; "fixed" has refresh_time -1.
        startServer("{"
                + "banner: {refresh_time: 40, strategies: [{name: Stub, channel_id: 6, placement_id: stub-bn}]},"
                + "fixed: {refresh_time: -1, strategies: [{name: Stub, channel_id: 6, placement_id: stub-fixed}]}}");
    }

    private AdController load(String placementId) throws Exception {
        // Ad type 7 is the Banner format. The refresh callback always allows a refresh, so only
        // the timer decides when it happens.
        AdController controller = new AdController(activity, new WindMillAdRequest(placementId, "user-1", null, 7), recorder, new AdController.RefreshCallback() {
            @Override
            public boolean isCanRefresh() {
                return true;
            }

            @Override
            public void checkVisibleStart() {
            }
        });
        controller.loadAd(new WindMillAdRequest(placementId, "user-1", null, 7));
        waitUntil(() -> recorder.has("loaded"));
        return controller;
    }

    @Test
    public void bannerLoadsShowsOnVisibilityAndRefreshes() throws Exception {
        AdController controller = load("banner");
        // The banner view carries the strategy that filled it as its tag.
        assertEquals("stub-bn", ((ADStrategy) recorder.bannerView.getTag()).getPlacement_id());

        controller.onVisibilityChanged(true, recorder.bannerView);
        recorder.bannerView.performClick();
        // The first idle runs the tasks posted by the show and the click. Moving the clock 40 s
        // then reaches refresh_time and starts the reload.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        waitUntil(() -> recorder.has("refreshed"));

        assertEquals(Arrays.asList("loaded", "shown:stub-bn", "click:stub-bn", "refreshed:stub-bn"), recorder.events);
    }

    @Test
    public void negativeRefreshTimeTurnsRefreshOff() throws Exception {
        AdController controller = load("fixed");
        // 120 s is three refresh periods of the other placement, yet no refresh may happen here.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);

        assertFalse(controller.isRefreshEnabled());
        assertTrue(controller.hasReadyAd());
        assertEquals(Arrays.asList("loaded"), recorder.events);
    }
}
