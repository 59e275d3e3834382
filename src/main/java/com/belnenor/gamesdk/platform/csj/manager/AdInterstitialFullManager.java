/*
 * Loads one interstitial ad unit through a GMInterstitialFullAd and logs its eCPM and per-network
 * load details at verbose level. Call loadAdWithCallback first: before that the getter returns
 * null and every print method does nothing.
 */
package com.belnenor.gamesdk.platform.csj.manager;

import android.app.Activity;

import com.belnenor.gamesdk.tool.GameSdkLog;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;

/**
 * 加载插全屏广告，并打印它报告的信息
 */
public class AdInterstitialFullManager {

    private static final String TAG = "GameSdk_AdInterstitialFullManager";

    private final Activity activity;
    private final GMInterstitialFullAdLoadCallback loadCallback;
    /**
     * Replaced on each load. Null before the first one.
     */
    private GMInterstitialFullAd interstitialFullAd;

    public AdInterstitialFullManager(Activity activity, GMInterstitialFullAdLoadCallback loadCallback) {
        this.activity = activity;
        this.loadCallback = loadCallback;
    }

    public void loadAdWithCallback(String adUnitId) {
        // Each call creates a new ad object, so the previously loaded ad is no longer reachable
        // through this manager.
        interstitialFullAd = new GMInterstitialFullAd(activity, adUnitId);
        interstitialFullAd.loadAd(loadCallback);
    }

    public GMInterstitialFullAd getGMInterstitialFullAd() {
        return interstitialFullAd;
    }

    /**
     * Intended to run after a successful load. It logs the best eCPM the ad object reports.
     */
    public void printLoadAdInfo() {
        if (interstitialFullAd != null) {
            GameSdkLog.getInstance().v(TAG, "load ad info: " + interstitialFullAd.getBestEcpm());
        }
    }

    /**
     * Logs the per-network load list, which helps show why a load failed.
     */
    public void printLoadFailAdnInfo() {
        if (interstitialFullAd != null) {
            GameSdkLog.getInstance().v(TAG, "adn load info: " + interstitialFullAd.getAdLoadInfoList());
        }
    }

    public void printSHowAdInfo() {
        if (interstitialFullAd != null) {
            GameSdkLog.getInstance().v(TAG, "show ad info: " + interstitialFullAd.getShowEcpm());
        }
    }
}
