/*
 * Covers every way a reward video load or show can fail: each load filter, missing adapters, an
 * unknown placement, the frequency cap, the overall load timeout, a channel timeout and a show
 * before load. Each placement in the server JSON sets up one of these cases.
 * SilentRewardVideoAdapter.loads shows when a load has reached the adapter.
 */
package com.velrilio.sdk.adcontrol;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.silent.SilentRewardVideoAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadErrorsTest extends TestSupport {

    private static final String SIGMOB = "{name: Sigmob, channel_id: 9, app_id: a1, app_key: k1, placement_id: ";

    @Before
    public void setUpServer() throws Exception {
        // once allows one show (fre_limit 1), slow requires 60000 ms between loads, silent and
        // hurry use the Silent adapter with hurry's channel_timeout 1, and none names two adapters
        // that don't exist.
        startServer("{"
                + "once: {strategies: [" + SIGMOB + "sig-once, fre_limit: 1}]},"
                + "slow: {load_interval: 60000, strategies: [" + SIGMOB + "sig-slow}]},"
                + "silent: {strategies: [{name: Silent, channel_id: 50, placement_id: s-1}]},"
                + "hurry: {strategies: [{name: Silent, channel_id: 50, placement_id: s-2, channel_timeout: 1}]},"
                + "none: {strategies: [{name: Missing, channel_id: 98, placement_id: m-1}, {name: Absent, channel_id: 97, placement_id: a-1}]}}");
    }

    @After
    public void tearDown() {
        // PrivacyConfig is a singleton, so a refused consent would otherwise carry over to the
        // next test.
        PrivacyConfig.getInstance().setGdprConsentRefused(false);
    }

    private static WindMillAdRequest request(String placementId) {
        return new WindMillAdRequest(placementId, "user-1", null, 1);
    }

    /** Loads the placement on a new reward video loader and waits for the first answer. */
    private static String loadVideo(String placementId) throws Exception {
        Recorder recorder = new Recorder();
        new VideoAdLoader(request(placementId), null, recorder, recorder).loadAd(request(placementId));
        // A new Recorder each time, so index 0 is this load's first answer.
        waitUntil(() -> !recorder.events.isEmpty());
        return recorder.events.get(0);
    }

    @Test
    public void loadFiltersRefuseBadOrTooEarlyLoads() throws Exception {
        // The empty placement id fails the parameter check, which runs before GDPR and ad count.
        assertEquals("loadFail:ERROR_PLACEMENT_ID_IS_EMPTY", loadVideo(""));

        PrivacyConfig.getInstance().setGdprConsentRefused(true);
        assertEquals("loadFail:ERROR_GDPR_DENIED", loadVideo("once"));
        PrivacyConfig.getInstance().setGdprConsentRefused(false);

        Recorder nativeRecorder = new Recorder();
        WindMillAdRequest nativeRequest = new WindMillAdRequest("once", "user-1", null, 5);
        // An ad count of 0 fails the "at least 1" check on a native load.
        nativeRequest.setAdCount(0);
        new NativeAdLoader(activity, nativeRequest, null, nativeRecorder).loadAd(nativeRequest);
        waitUntil(() -> nativeRecorder.has("loadFail"));
        assertEquals("loadFail:ERROR_AD_COUNT_IS_EMPTY", nativeRecorder.events.get(0));

        Recorder recorder = new Recorder();
        VideoAdLoader loader = new VideoAdLoader(request("silent"), null, recorder, recorder);
        loader.loadAd(request("silent"));
        // The second call arrives while the first is still loading, since the Silent adapter does
        // not answer, so it fails with the loading error.
        loader.loadAd(request("silent"));
        waitUntil(() -> recorder.has("loadFail"));
        assertEquals("loadFail:ERROR_AD_LOAD_FAIL_LOADING", recorder.events.get(0));

        Recorder slowRecorder = new Recorder();
        VideoAdLoader slowLoader = new VideoAdLoader(request("slow"), null, slowRecorder, slowRecorder);
        slowLoader.loadAd(request("slow"));
        waitUntil(() -> slowRecorder.has("loaded"));
        slowLoader.showAd(activity, null);
        waitUntil(() -> slowRecorder.has("closed"));
        // This load comes within 60000 ms of the load that passed the filters, so the interval
        // check refuses it.
        slowLoader.loadAd(request("slow"));
        waitUntil(() -> slowRecorder.has("loadFail"));
        assertTrue(slowRecorder.events.contains("loadFail:ERROR_AD_LOAD_FAIL_INTERVAL"));
    }

    @Test
    public void loadBeforeTheSdkStartsIsRefused() throws Exception {
        resetSdk();

        assertEquals("loadFail:ERROR_NOT_INIT", loadVideo("once"));
    }

    @Test
    public void failedStrategiesEndInNoFillOrAStrategyError() throws Exception {
        // Both adapters are missing, so no fill; the message names each strategy as
        // "name-placementId".
        assertEquals("loadFail:ERROR_AD_NO_FILL", loadVideo("none"));
        String message = WindMillError.ERROR_AD_NO_FILL.getMessage();
        assertTrue(message, message.contains("Missing-m-1") && message.contains("Absent-a-1"));

        assertEquals("loadFail:ERROR_AD_REQUEST", loadVideo("unknown"));
        assertTrue(WindMillError.ERROR_AD_REQUEST.getMessage().contains("unknown placement unknown"));
    }

    /**
     * With fre_limit 1, the one show used up the strategy, so the next load finds nothing.
     */
    @Test
    public void frequencyCapStopsTheStrategyAfterItsShows() throws Exception {
        Recorder recorder = new Recorder();
        VideoAdLoader loader = new VideoAdLoader(request("once"), null, recorder, recorder);
        loader.loadAd(request("once"));
        waitUntil(() -> recorder.has("loaded"));
        loader.showAd(activity, null);
        waitUntil(() -> recorder.has("closed"));

        loader.loadAd(request("once"));
        waitUntil(() -> recorder.has("loadFail"));
        assertTrue(recorder.events.contains("loadFail:ERROR_AD_NO_FILL"));
        // The no-fill message holds the code of the frequency filter.
        assertTrue(WindMillError.ERROR_AD_NO_FILL.getMessage().contains(String.valueOf(WindMillError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode())));
    }

    @Test
    public void loadAndChannelTimeoutsFailTheLoad() throws Exception {
        Recorder recorder = new Recorder();
        // loads is static and grows across tests, so the test waits for it to pass the value read
        // here.
        int loads = SilentRewardVideoAdapter.loads;
        new VideoAdLoader(request("silent"), null, recorder, recorder).loadAd(request("silent"));
        waitUntil(() -> SilentRewardVideoAdapter.loads > loads);
        // Moving the clock 10 s passes the overall load timeout while the Silent adapter is still
        // silent.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("loadFail:ERROR_LOAD_AD_TIME_OUT", recorder.events.get(0));

        Recorder hurried = new Recorder();
        new VideoAdLoader(request("hurry"), null, hurried, hurried).loadAd(request("hurry"));
        waitUntil(() -> SilentRewardVideoAdapter.loads > loads + 1);
        // One second is enough to pass hurry's channel_timeout 1, and the channel timeout ends in
        // no fill with the channel-timeout code in the message.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("loadFail:ERROR_AD_NO_FILL", hurried.events.get(0));
        assertTrue(WindMillError.ERROR_AD_NO_FILL.getMessage().contains(String.valueOf(WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode())));
    }

    @Test
    public void showBeforeReadyReportsNotReady() throws Exception {
        Recorder recorder = new Recorder();
        // showAd on a loader that never loaded reports ERROR_AD_NOT_READY through the play
        // callback.
        new VideoAdLoader(request("once"), null, recorder, recorder).showAd(activity, null);
        waitUntil(() -> recorder.has("playError"));

        assertEquals("playError:ERROR_AD_NOT_READY", recorder.events.get(0));
    }
}
