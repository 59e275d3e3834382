/*
 * Drives the interstitial singleton against a StubAdServer in a Robolectric activity. Each test
 * resets the singleton, then preloads, shows or calls the listener by hand. It checks the
 * code:message strings sent to the CsjInstance callback and the ad logs the server received.
 */
package com.belnenor.gamesdk.platform.csj.adtype;

import android.app.Activity;

import com.belnenor.gamesdk.platform.csj.CsjInstance;
import com.belnenor.gamesdk.solid.GameSdkConstants;
import com.velrilio.sdk.TestSupport;
import com.velrilio.sdk.stub.StubAdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.velrilio.sdk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdShowInterstitialFullTest {

    private StubAdServer server;
    private final List<String> callbacks = new CopyOnWriteArrayList<>();
    private AdShowInterstitialFull interstitial;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StubAdServer.start(new JSONObject());
        GameSdkConstants.setServerUrl(server.getBaseUrl());
        // Every result the game would receive is recorded as "code:message".
        CsjInstance.init(activity, (code, msg) -> callbacks.add(code + ":" + msg));
        // Clearing the static instance makes getInstance build a fresh one, so no load state
        // carries over from another test.
        AdShowInterstitialFull.instance = null;
        interstitial = AdShowInterstitialFull.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void preloadAndShow() throws Exception {
        interstitial.preLoadAd();
        waitUntil(() -> interstitial.mLoadSuccess);
        interstitial.showAd();
        // One callback means the show has finished, including the ad-log post.
        waitUntil(() -> callbacks.size() == 1);
    }

    /** A thread still inside the interstitial's listener, such as the one that posts the ad log. */
    private static boolean adLogThreadAlive() {
        // Scans every live thread's stack for frames of a nested or anonymous class of
        // AdShowInterstitialFull, which the "$" prefix matches.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(AdShowInterstitialFull.class.getName() + "$")));
    }

    @Test
    public void showPostsASignedAdLogAndPreloadsAgainAfterTheClose() throws Exception {
        preloadAndShow();

        assertEquals(1, server.getAdLogs().size());
        JSONObject log = server.getAdLogs().get(0);
        assertEquals("LOG_TYPE_SHOWAD", log.getString("logType"));
        assertEquals("csj", log.getString("platform"));
        assertEquals("interstitial_full", log.getString("adType"));
        assertEquals("pangle", log.getString("adnName"));
        assertEquals(GameSdkConstants.csj_interstitial_full_unit_id, log.getString("ritId"));
        // Waits for the reload after the close and for the log thread to finish, so no late
        // callback can slip in after the check below.
        waitUntil(() -> interstitial.mLoadSuccess && !adLogThreadAlive());
        assertEquals(Arrays.asList("0:广告播放成功"), callbacks);
    }

    @Test
    public void closeBeforeTheVideoCompletesIsNoSuccess() throws Exception {
        interstitial.preLoadAd();
        waitUntil(() -> interstitial.mLoadSuccess);
        // Calling the listener directly skips and closes without a show, so no completion is
        // recorded and no log is posted.
        interstitial.mGMInterstitialFullAdListener.onSkippedVideo();
        interstitial.mGMInterstitialFullAdListener.onInterstitialFullClosed();

        assertEquals(Arrays.asList("-1:onInterstitialClosed广告未播放完成"), callbacks);
        assertEquals(0, server.getAdLogs().size());
    }

    @Test
    public void showBeforeLoadAsksToTryLater() {
        interstitial.showAd();

        assertEquals("请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOrUnreachableLogServerFailsTheCallback() throws Exception {
        // An unknown path makes the server answer 404, which reaches the game as "-1:404 ...".
        GameSdkConstants.setServerUrl(server.getBaseUrl() + "/nowhere");
        preloadAndShow();
        assertTrue(callbacks.toString(), callbacks.stream().anyMatch(callback -> callback.startsWith("-1:404 ")));

        callbacks.clear();
        // With the server stopped the connection fails, and the code in the callback becomes -1.
        server.stop();
        GameSdkConstants.setServerUrl(server.getBaseUrl());
        preloadAndShow();
        assertTrue(callbacks.toString(), callbacks.stream().anyMatch(callback -> callback.startsWith("-1:-1 ")));
    }
}
