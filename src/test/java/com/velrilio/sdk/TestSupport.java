/*
 * Base for the SDK tests. Before each test it clears the SDK singleton and starts the SDK in a new
 * Robolectric activity; startServer points AdConfig at a StubAdServer serving the given JSON, and
 * the server stops after the test. waitUntil pumps the main looper until a condition holds.
 * Recorder implements every loader and controller listener and turns each callback into a short
 * string, so a test can compare the whole sequence.
 */
package com.velrilio.sdk;

import android.app.Activity;
import android.view.View;

import com.velrilio.sdk.adcontrol.AdController;
import com.velrilio.sdk.adcontrol.NativeAdLoader;
import com.velrilio.sdk.adcontrol.SplashAdController;
import com.velrilio.sdk.adcontrol.VideoAdLoader;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.reward.WMRewardInfo;
import com.velrilio.sdk.splash.IWMSplashEyeAd;
import com.velrilio.sdk.strategy.AdConfig;
import com.velrilio.sdk.stub.StubAdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Starts the SDK in an activity, points it at a stand-in server and records what the controllers tell the app.
 */
public abstract class TestSupport {

    protected Activity activity;
    protected StubAdServer server;
    protected final Recorder recorder = new Recorder();

    @Before
    public void startSdk() throws Exception {
        // The reset comes first, so startWithAppId runs on a new SDK instance and not on one left
        // over from an earlier test.
        resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindMillAd.sharedAds().startWithAppId(activity, "app-1");
    }

    @After
    public void stopServer() {
        // Null when the test never called startServer.
        if (server != null) {
            server.stop();
        }
    }

    protected void startServer(String config) throws Exception {
        server = StubAdServer.start(new JSONObject(config));
        // The SDK loads its placement config from this URL, so startServer runs before any load.
        AdConfig.getInstance().setServerUrl(server.getBaseUrl());
    }

    /** Forgets the SDK's start, as in a new process. */
    public static void resetSdk() throws Exception {
        // Sets the static sharedAds field to null through reflection. The SDK then reports itself
        // not started until startWithAppId runs again, which loadBeforeTheSdkStartsIsRefused
        // relies on.
        Field shared = WindMillAd.class.getDeclaredField("sharedAds");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /** Runs the main looper, without moving its clock, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is wall-clock time. The 5 ms sleep lets background threads such as network
        // calls progress between looper runs. After the timeout the condition is checked once
        // more, and a false result fails the test with "condition not met in time".
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * A single object can serve as both load and play callback for any loader.
     * CopyOnWriteArrayList lets the test thread read the lists while callbacks add to them from
     * other threads.
     */
    public static class Recorder implements VideoAdLoader.LoadCallback, VideoAdLoader.PlayCallback,
            NativeAdLoader.VideoAdListener, AdController.AdListener, SplashAdController.SplashAdListener {

        public final List<String> events = new CopyOnWriteArrayList<>();
        public final List<AdInfo> adInfos = new CopyOnWriteArrayList<>();
        public List<WMNativeAdData> nativeAds;
        public View bannerView;
        public WindMillError error;

        /**
         * Prefix match, so has("reward") matches "reward:true:sig-300".
         */
        public boolean has(String event) {
            for (String e : events) {
                if (e.startsWith(event)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Records "event:networkPlacementId", e.g. "shown:stub-bn", and keeps the AdInfo in
         * arrival order.
         */
        private void info(String event, AdInfo adInfo) {
            events.add(event + ":" + adInfo.getNetworkPlacementId());
            adInfos.add(adInfo);
        }

        /**
         * Keeps the latest error and records its enum name, e.g. "loadFail:ERROR_AD_NO_FILL".
         */
        private void fail(String event, WindMillError error) {
            this.error = error;
            events.add(event + ":" + error.name());
        }

        @Override
        public void onVideoAdLoadSuccess(String placementId) {
            events.add("loaded");
        }

        @Override
        public void onVideoAdLoadFail(WindMillError error, String placementId) {
            fail("loadFail", error);
        }

        @Override
        public void onVideoAdPlayStart(AdInfo adInfo) {
            info("start", adInfo);
        }

        @Override
        public void onVideoAdPlayEnd(AdInfo adInfo) {
            info("end", adInfo);
        }

        @Override
        public void onVideoAdPlayError(WindMillError error, String placementId) {
            fail("playError", error);
        }

        @Override
        public void onVideoAdClicked(AdInfo adInfo) {
            info("click", adInfo);
        }

        @Override
        public void onVideoAdReward(AdInfo adInfo, WMRewardInfo rewardInfo) {
            // The reward flag becomes part of the event name, giving "reward:true:<id>" or
            // "reward:false:<id>".
            info("reward:" + rewardInfo.isReward(), adInfo);
        }

        @Override
        public void onVideoAdClosed(AdInfo adInfo) {
            info("closed", adInfo);
        }

        @Override
        public void onVideoAdLoadSuccess(List<WMNativeAdData> nativeAdDataList, String placementId) {
            // The native success uses the same "loaded" event as the other loaders and also keeps
            // the ad list.
            nativeAds = nativeAdDataList;
            events.add("loaded");
        }

        @Override
        public void onAdLoadSuccess(View view, String placementid) {
            bannerView = view;
            events.add("loaded");
        }

        @Override
        public void onAdAutoRefreshed(AdInfo adInfo, View view) {
            bannerView = view;
            info("refreshed", adInfo);
        }

        @Override
        public void onAdLoadError(WindMillError error, String placementid) {
            fail("loadFail", error);
        }

        @Override
        public void onAdAutoRefreshFail(WindMillError error, String placementid) {
            fail("refreshFail", error);
        }

        @Override
        public void onAdShown(AdInfo adInfo) {
            info("shown", adInfo);
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            info("click", adInfo);
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            info("closed", adInfo);
        }

        @Override
        public void onSplashAdSuccessLoad(String placement) {
            events.add("loaded");
        }

        @Override
        public void onSplashAdFailToLoad(WindMillError windMillError, String placement) {
            fail("loadFail", windMillError);
        }

        @Override
        public void onSplashAdSuccessPresent(AdInfo adInfo) {
            info("shown", adInfo);
        }

        @Override
        public void onSplashAdClicked(AdInfo adInfo) {
            info("click", adInfo);
        }

        @Override
        public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd splashEyeAd) {
            info("closed", adInfo);
        }
    }
}
