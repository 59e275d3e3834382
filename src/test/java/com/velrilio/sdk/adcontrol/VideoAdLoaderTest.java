/*
 * Checks reward video through VideoAdLoader with Sigmob strategies. The first test covers load,
 * the ready check, a show with extra params, the exact event order and the AdInfo fields. The
 * second checks that a reward reported as not earned is passed on as false. The third runs a
 * waterfall whose first strategy has no adapter, so the Sigmob strategy fills. The load helper
 * does not wait, because each test first starts the server with its own config and then waits for
 * the events it needs.
 */
package com.velrilio.sdk.adcontrol;

import com.sigmob.windad.rewardVideo.WindRewardInfo;
import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.sigmob.SigmobRewardVideoAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoAdLoaderTest extends TestSupport {

    private VideoAdLoader load(String placementId) {
        WindMillAdRequest request = new WindMillAdRequest(placementId, "user-1", null, 1);
        // The same recorder goes into both of these arguments, so what each reports ends up in one
        // recorder.events list.
        VideoAdLoader loader = new VideoAdLoader(request, null, recorder, recorder);
        loader.loadAd(request);
        return loader;
    }

    @Test
    public void rewardVideoLoadsAndShowsWithRewardAndAdInfo() throws Exception {
        startServer("{rv: {strategies: [{name: Sigmob, channel_id: 9, placement_id: sig-rv, app_id: a1, app_key: k1, ecpm: 50}]}}");
        VideoAdLoader loader = load("rv");
        waitUntil(() -> recorder.has("loaded"));
        assertTrue(loader.hasReadyAd());

        HashMap<String, String> params = new HashMap<>();
        params.put("scene_id", "scene-1");
        loader.showAd(activity, params);
        waitUntil(() -> recorder.has("closed"));

        // One show records start, end, reward (earned) and closed in that order, each tagged with
        // the network placement sig-rv.
        assertEquals(Arrays.asList("loaded", "start:sig-rv", "end:sig-rv", "reward:true:sig-rv", "closed:sig-rv"), recorder.events);
        assertEquals(9, recorder.adInfos.get(0).getNetworkId());
        assertEquals(50, recorder.adInfos.get(0).geteCPM());
        // getPlacementId gives the SDK placement "rv", not the network's sig-rv.
        assertEquals("rv", recorder.adInfos.get(0).getPlacementId());
    }

    @Test
    public void rewardTheUserDidNotEarnIsPassedOnAsNotEarned() throws Exception {
        startServer("{rv: {strategies: [{name: Sigmob, channel_id: 9, placement_id: sig-rv, app_id: a1, app_key: k1}]}}");
        VideoAdLoader loader = load("rv");
        waitUntil(() -> recorder.has("loaded"));
        // The config has a single strategy, so the first adapter in the map is the Sigmob one.
        SigmobRewardVideoAdapter adapter = (SigmobRewardVideoAdapter) loader.getAdapters().values().iterator().next();
        // Calls the adapter's reward callback directly, as the network would, with a reward that
        // was not earned.
        adapter.onRewardAdRewarded(new WindRewardInfo(false), "sig-rv");
        waitUntil(() -> recorder.has("reward"));

        // Index 1 follows the "loaded" event at index 0.
        assertEquals("reward:false:sig-rv", recorder.events.get(1));
    }

    @Test
    public void waterfallGoesOnToTheNextStrategyWhenAnAdapterIsMissing() throws Exception {
        // "Missing" comes first with the higher ecpm of 90, but no adapter is found for it, so the
        // load goes on to Sigmob at ecpm 10.
        startServer("{wf: {strategies: [{name: Missing, channel_id: 99, placement_id: m-1, ecpm: 90},"
                + "{name: Sigmob, channel_id: 9, placement_id: sig-wf, app_id: a1, app_key: k1, ecpm: 10}]}}");
        VideoAdLoader loader = load("wf");
        waitUntil(() -> recorder.has("loaded"));
        // A null params map is accepted by showAd.
        loader.showAd(activity, null);
        waitUntil(() -> recorder.has("start"));

        // The start event names sig-wf, which shows the second strategy filled the ad.
        assertEquals("start:sig-wf", recorder.events.get(1));
    }
}
