/*
 * Runs a reward video and then a full-screen interstitial on one screen, and records every ad
 * callback. onCreate starts a StubAdServer from CONFIG and points both SDKs' server URLs at its
 * base URL. It then starts both SDKs, preloads the interstitial and begins loading the reward
 * video. The video is shown as soon as it has loaded, and its close callback shows the
 * interstitial. Every callback goes through log, which appends to events. onDestroy releases the
 * loader and stops the server.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.belnenor.gamesdk.platform.csj.CsjInstance;
import com.belnenor.gamesdk.platform.csj.adtype.AdShowInterstitialFull;
import com.belnenor.gamesdk.solid.GameSdkConstants;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.adcontrol.VideoAdLoader;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.reward.WMRewardInfo;
import com.velrilio.sdk.strategy.AdConfig;
import com.velrilio.sdk.stub.StubAdServer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A game screen that uses both SDKs against the stand-in server: it shows a reward video through velrilio, then the
 * CSJ interstitial through the game SDK, and logs every callback it gets.
 */
public class GameActivity extends Activity implements VideoAdLoader.LoadCallback, VideoAdLoader.PlayCallback {

    private static final String TAG = "GameActivity";
    /**
     * A single reward strategy whose keys match the fields that ADStrategy reads from JSON. The
     * keys and strings are unquoted, which org.json's parser accepts.
     */
    private static final String CONFIG = "{reward: {strategies: [{name: Sigmob, channel_id: 9, placement_id: sigmob-reward,"
            + " app_id: sigmob-app, app_key: sigmob-key, ecpm: 120}]}}";

    /**
     * Callbacks may arrive on other threads. A copy-on-write list lets them append while a reader
     * iterates without locking.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private StubAdServer server;
    private VideoAdLoader videoAdLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            server = StubAdServer.start(new JSONObject(CONFIG));
        } catch (Exception e) {
            // Returning here leaves server and videoAdLoader null. onDestroy checks both for null,
            // so it still runs cleanly.
            log("stand-in server did not start: " + e);
            return;
        }
        // Both URLs are set before any SDK call below, because the base URL only exists once the
        // server has started.
        AdConfig.getInstance().setServerUrl(server.getBaseUrl());
        GameSdkConstants.setServerUrl(server.getBaseUrl());

        WindMillAd.sharedAds().startWithAppId(this, "example-game");
        CsjInstance.init(this, (code, msg) -> log("interstitial callback " + code + " " + msg));
        // Preloading here gives the interstitial the whole reward video to finish loading before
        // onVideoAdClosed shows it.
        AdShowInterstitialFull.getInstance().preLoadAd();

        WindMillAdRequest request = new WindMillAdRequest("reward", "player-1", null, 1);
        // This Activity is passed as both the load callback and the play callback, so every result
        // lands in the overrides below.
        videoAdLoader = new VideoAdLoader(request, null, this, this);
        videoAdLoader.loadAd(request);
    }

    @Override
    protected void onDestroy() {
        // Null when the server failed to start, because onCreate returned before creating the
        // loader.
        if (videoAdLoader != null) {
            videoAdLoader.destroy();
        }
        if (server != null) {
            server.stop();
        }
        super.onDestroy();
    }

    /**
     * Writes to logcat and also keeps the text in events, so the callback sequence can be read
     * back after the run.
     */
    private void log(String event) {
        Log.i(TAG, event);
        events.add(event);
    }

    @Override
    public void onVideoAdLoadSuccess(String placementId) {
        log("reward video loaded " + placementId);
        HashMap<String, String> params = new HashMap<>();
        params.put("scene_id", "level-end");
        // The ad is shown as soon as it loads, with a scene_id entry passed in the show
        // parameters.
        videoAdLoader.showAd(this, params);
    }

    @Override
    public void onVideoAdLoadFail(WindMillError error, String placementId) {
        // The error is printed through WindMillError.toString. For example, a no-fill error prints
        // as WindMillError{code=600113, message=no fill}.
        log("reward video load failed " + error);
    }

    @Override
    public void onVideoAdPlayStart(AdInfo adInfo) {
        log("reward video start " + adInfo);
    }

    @Override
    public void onVideoAdPlayEnd(AdInfo adInfo) {
        log("reward video end " + adInfo.getNetworkName());
    }

    @Override
    public void onVideoAdPlayError(WindMillError error, String placementId) {
        log("reward video play error " + error);
    }

    @Override
    public void onVideoAdClicked(AdInfo adInfo) {
        log("reward video click " + adInfo.getNetworkName());
    }

    @Override
    public void onVideoAdReward(AdInfo adInfo, WMRewardInfo rewardInfo) {
        log("reward video reward " + rewardInfo.isReward());
    }

    @Override
    public void onVideoAdClosed(AdInfo adInfo) {
        log("reward video closed " + adInfo.getNetworkName());
        log("interstitial show");
        // The interstitial is shown only after the reward video closes, so the two ads never
        // overlap on screen.
        AdShowInterstitialFull.getInstance().showAd();
    }
}
