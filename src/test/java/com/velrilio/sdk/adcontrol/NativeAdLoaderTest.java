/*
 * Checks native ads loaded by NativeAdLoader for placement "nat", which the server maps to one
 * Sigmob strategy. Each test goes through load, which starts the load, waits until the recorder
 * logs "loaded" and returns the ads the recorder gathered. The second test then renders one ad
 * into a container, binds the rendered view for clicks, and checks that exposure and then click
 * reach the interaction listener in that order.
 */
package com.velrilio.sdk.adcontrol;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest extends TestSupport {

    @Before
    public void setUpServer() throws Exception {
        // channel_id 9 and placement_id sig-nat are read back below as the network id and inside
        // the ad titles.
        startServer("{nat: {strategies: [{name: Sigmob, channel_id: 9, placement_id: sig-nat, app_id: a1, app_key: k1}]}}");
    }

    private List<WMNativeAdData> load(int adCount) throws Exception {
        WindMillAdRequest request = new WindMillAdRequest("nat", "user-1", null, 5);
        request.setAdCount(adCount);
        new NativeAdLoader(activity, request, null, recorder).loadAd(request);
        // Loading is asynchronous, so recorder.nativeAds is read only after the "loaded" event has
        // arrived.
        waitUntil(() -> recorder.has("loaded"));
        return recorder.nativeAds;
    }

    @Test
    public void nativeLoadGivesAsManyAdsAsAsked() throws Exception {
        List<WMNativeAdData> ads = load(3);

        assertEquals(3, ads.size());
        // Titles are numbered from 1, so index 2, the third ad, has the title "sig-nat ad 3".
        assertEquals("sig-nat ad 3", ads.get(2).getTitle());
        assertEquals(9, ads.get(0).getNetworkId());
    }

    @Test
    public void nativeAdRendersIntoItsContainerAndReportsExposureAndClick() throws Exception {
        WMNativeAdData ad = load(1).get(0);
        WMNativeAdContainer container = new WMNativeAdContainer(activity);
        ad.connectAdToView(activity, container, new WMNativeAdRender() {
            @Override
            public View createView(Context context, int adPatternType) {
                return new TextView(context);
            }

            @Override
            public void renderAdView(View view, WMNativeAdData adData) {
                ((TextView) view).setText(adData.getTitle());
            }
        });
        // The cast assumes the view the render created is the container's first child.
        TextView view = (TextView) container.getChildAt(0);
        final List<String> events = new ArrayList<>();
        // The listener is set before the view is bound, so events reported from binding onward
        // land in the list.
        ad.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo adInfo) {
                events.add("exposed:" + adInfo.getNetworkPlacementId());
            }

            @Override
            public void onADClicked(AdInfo adInfo) {
                events.add("clicked:" + adInfo.getNetworkPlacementId());
            }

            @Override
            public void onADError(AdInfo adInfo, WindMillError error) {
                events.add("error");
            }
        });
        // The rendered view is the only clickable view, and the other view arguments are null.
        ad.bindViewForInteraction(activity, view, null, Collections.singletonList(view), null);
        waitUntil(() -> events.contains("exposed:sig-nat"));
        view.performClick();

        assertEquals("sig-nat ad 1", view.getText().toString());
        assertEquals(List.of("exposed:sig-nat", "clicked:sig-nat"), events);
    }
}
