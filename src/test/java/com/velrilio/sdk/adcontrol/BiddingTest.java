/*
 * Checks how Sigmob-channel strategies are priced and chosen. With client bidding the highest
 * floor wins and the loser is told. With server bidding the bid price becomes the eCPM, and a
 * strategy without a bid is dropped.
 */
package com.velrilio.sdk.adcontrol;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BiddingTest extends TestSupport {

    private void loadAndShow(String placementId) throws Exception {
        WindMillAdRequest request = new WindMillAdRequest(placementId, "user-1", null, 1);
        // The same recorder serves as load and play callback, so "loaded" and "start" land in one
        // list.
        VideoAdLoader loader = new VideoAdLoader(request, null, recorder, recorder);
        loader.loadAd(request);
        waitUntil(() -> recorder.has("loaded"));
        loader.showAd(activity, null);
        waitUntil(() -> recorder.has("start"));
    }

    private static boolean logged(String text) {
        // Reads what the adapters wrote to android.util.Log, as captured by Robolectric.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void clientBiddingShowsTheBestPriceAndTellsTheLoser() throws Exception {
        // Both strategies use bid_type 1 and differ only in their floors, 100 and 300.
        startServer("{cb: {strategies: ["
                + "{name: Sigmob, channel_id: 9, placement_id: sig-100, app_id: a1, app_key: k1, hb: 1, bid_type: 1, bid_floor: 100},"
                + "{name: Sigmob, channel_id: 9, placement_id: sig-300, app_id: a1, app_key: k1, hb: 1, bid_type: 1, bid_floor: 300}]}}");
        loadAndShow("cb");

        // Index 1, because index 0 is "loaded"; the 300 floor beats the 100 floor.
        assertEquals("start:sig-300", recorder.events.get(1));
        assertEquals(300, recorder.adInfos.get(0).geteCPM());
        assertTrue(logged("sig-100 sendLossNotificationWithInfo"));
        // The win price 300 appears in the log as an AUCTION_PRICE value.
        assertTrue(logged("AUCTION_PRICE=300"));
    }

    @Test
    public void serverBiddingLoadsTheBidResponseAtTheBidPrice() throws Exception {
        // bid_type 0 with bid_price 250.
        startServer("{s2s: {strategies: ["
                + "{name: Sigmob, channel_id: 9, placement_id: sig-s2s, app_id: a1, app_key: k1, hb: 1, bid_type: 0, bid_price: 250}]}}");
        loadAndShow("s2s");

        assertEquals(250, recorder.adInfos.get(0).geteCPM());
        // The logged bid response has the form "bid:placement:price:" followed by a JSON body.
        assertTrue(logged("bid response bid:sig-s2s:250:{\"sdkVersion\""));
    }

    @Test
    public void serverBiddingWithoutABidDropsTheStrategy() throws Exception {
        // bid_type 0 with no bid_price leaves the only strategy without a bid, so the load ends in
        // no fill.
        startServer("{nobid: {strategies: ["
                + "{name: Sigmob, channel_id: 9, placement_id: sig-nobid, app_id: a1, app_key: k1, hb: 1, bid_type: 0}]}}");
        WindMillAdRequest request = new WindMillAdRequest("nobid", "user-1", null, 1);
        new VideoAdLoader(request, null, recorder, recorder).loadAd(request);
        waitUntil(() -> recorder.has("loadFail"));

        assertEquals("loadFail:ERROR_AD_NO_FILL", recorder.events.get(0));
    }
}
