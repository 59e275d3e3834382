/*
 * Loads and shows a full-screen interstitial ad through the ad SDK and reports the outcome to the
 * game through CsjInstance.listener. A lazily created singleton builds the show listener first and
 * then the load manager, whose callbacks set mLoadSuccess. showAd shows the ad only after a
 * successful load when the ad reports ready. Otherwise it reloads with mIsLoadedAndShow set, so
 * the cache callback shows the ad once it arrives. A completed video posts a signed log record on
 * a background thread, and the HTTP result picks the success or failure callback; every close
 * starts a new preload.
 */
package com.belnenor.gamesdk.platform.csj.adtype;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.msdk.adapter.util.Logger;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.TToast;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.belnenor.gamesdk.platform.PlatFormConstants;
import com.belnenor.gamesdk.platform.csj.CsjInstance;
import com.belnenor.gamesdk.platform.csj.manager.AdInterstitialFullManager;
import com.belnenor.gamesdk.solid.GameSdkConstants;
import com.belnenor.gamesdk.tool.GameHttpTool;
import com.belnenor.gamesdk.tool.GameMD5Tool;
import com.belnenor.gamesdk.tool.GameSdkLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdShowInterstitialFull {

    /**
     * Read once per instance from GameSdkConstants; every load, including the reload inside
     * showAd, uses this unit id.
     */
    public final String mAdUnitId =  GameSdkConstants.csj_interstitial_full_unit_id;

    public AdInterstitialFullManager mAdInterstitialFullManager;

    /**
     * Set true by the load and cache callbacks and cleared by each preload and each show attempt;
     * showAd does nothing useful unless it is true.
     */
    public boolean mLoadSuccess;
    /**
     * When true, the cache callback calls showAd, so a show request made while the ad was not
     * ready plays as soon as caching finishes.
     */
    public boolean mIsLoadedAndShow;
    /**
     * Reset just before each show and set by onVideoComplete; the close callback reads it to
     * decide whether to report failure.
     */
    public boolean mVideoComplete;

    public static AdShowInterstitialFull instance = null;

    /**
     * Synchronized so concurrent first calls create one instance; the listener is built before the
     * loader, so it already exists when a cache callback calls showAd.
     */
    public static synchronized AdShowInterstitialFull getInstance() {
        if (instance == null) {
            instance = new AdShowInterstitialFull();
            instance.initListener();
            instance.initAdLoader();
        }
        return instance;
    }

    /**
     * Passes CsjInstance.ac to the manager, so that activity must be set before the first
     * getInstance call; this method starts no load itself.
     */
    public void initAdLoader(){

        mAdInterstitialFullManager = new AdInterstitialFullManager(CsjInstance.ac, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullLoadFail(AdError adError) {
                // mIsLoadedAndShow is left as it is, so a pending show request stays set until
                // preLoadAd clears it.
                mLoadSuccess = false;
                Log.e(TAG, "load interaction ad error : " + adError.code + ", " + adError.message);
                mAdInterstitialFullManager.printLoadFailAdnInfo();
            }

            @Override
            public void onInterstitialFullAdLoad() {
                // The ad counts as loaded here, before caching ends; showAd still checks isReady
                // before it shows anything.
                mLoadSuccess = true;
                Log.e(TAG, "load interaction ad success ! ");
                GameSdkLog.getInstance().showLog("插全屏加载成功！", CsjInstance.ac);

                mAdInterstitialFullManager.printLoadAdInfo();
                mAdInterstitialFullManager.printLoadFailAdnInfo();
            }

            @Override
            public void onInterstitialFullCached() {
                mLoadSuccess = true;
                GameSdkLog.getInstance().v(TAG, "onFullVideoCached....缓存成功！");
                GameSdkLog.getInstance().showLog("插全屏缓存成功！", CsjInstance.ac);
                // For example, if showAd found the ad not ready, it set this flag and reloaded,
                // and this callback then shows the ad without another call from the game.
                if (mIsLoadedAndShow) {
                    showAd();
                }
            }
        });

    }

    public GMInterstitialFullAdListener mGMInterstitialFullAdListener;
    public void initListener(){
        mGMInterstitialFullAdListener = new GMInterstitialFullAdListener() {
            @Override
            public void onInterstitialFullShow() {
                //插屏广告展示
                Toast.makeText(CsjInstance.ac, "插全屏广告show", Toast.LENGTH_LONG).show();
                GameSdkLog.getInstance().v(TAG, "onInterstitialFullShow");
            }

            @Override
            public void onInterstitialFullClick() {
                //插屏广告点击
                Toast.makeText(CsjInstance.ac, "插全屏广告click", Toast.LENGTH_LONG).show();
                GameSdkLog.getInstance().v(TAG, "onInterstitialFullClick");
            }

            @Override
            public void onInterstitialFullClosed() {
                Toast.makeText(CsjInstance.ac, "插全屏广告close", Toast.LENGTH_LONG).show();
                GameSdkLog.getInstance().v(TAG, "onInterstitialFullClosed");
                mAdInterstitialFullManager.printSHowAdInfo();
                // Each close preloads the next ad, which also clears both flags.
                preLoadAd();
                // Failure is reported only when onVideoComplete did not run during this show;
                // success is reported separately after the log post.
                if (!mVideoComplete) {
                    CsjInstance.listener.callback(-1, "onInterstitialClosed广告未播放完成");
                }
            }

            @Override
            public void onAdOpened() {

                Toast.makeText(CsjInstance.ac, "插全屏广告onAdOpened", Toast.LENGTH_LONG).show();
                GameSdkLog.getInstance().v(TAG, "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {

                Toast.makeText(CsjInstance.ac, "插全屏广告onAdLeftApplication", Toast.LENGTH_LONG).show();
                GameSdkLog.getInstance().v(TAG, "onAdLeftApplication");
            }

            @Override
            public void onInterstitialFullShowFail(AdError adError) {

                Toast.makeText(CsjInstance.ac, "插全屏广告展示失败", Toast.LENGTH_LONG).show();
                GameSdkLog.getInstance().v(TAG, "onInterstitialFullShowFail");
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                // Only a "gdt" network name logs the transaction id; any other name is ignored.
                Map<String, Object> customData = rewardItem.getCustomData();
                if (customData != null) {
                    String adnName = (String) customData.get("adnName");
                    switch (adnName) {
                        case "gdt":
                            Logger.d(TAG,"rewardItem gdt: "+customData.get("transId"));
                            break;
                    }
                }
                GameSdkLog.getInstance().v(TAG, "onRewardVerify");
                GameSdkLog.getInstance().showLog("onRewardVerify！", CsjInstance.ac);
            }

            @Override
            public void onVideoComplete() {
                // Set first so a close that follows does not also report failure.
                mVideoComplete = true;
                GameSdkLog.getInstance().showLog("插全屏播放完成", CsjInstance.ac);
                GameSdkLog.getInstance().v(TAG, "onVideoComplete");
                mAdInterstitialFullManager.printSHowAdInfo();
                GMAdEcpmInfo adEcpmInfo  = mAdInterstitialFullManager.getGMInterstitialFullAd().getShowEcpm();
                JSONObject data = GameSdkConstants.getDeviceInfo();
                try {
                    data.put("logType", "LOG_TYPE_SHOWAD");
                    data.put("platform", PlatFormConstants.PLATFORM_CSJ);
                    data.put("adType", PlatFormConstants.ADTYPE_INTERSTITIAL_FULL);
                    data.put("ritId", adEcpmInfo.getAdNetworkRitId());
                    data.put("adnName",  adEcpmInfo.getAdnName());
                    data.put("preEcpm",  adEcpmInfo.getPreEcpm());
                    // The MD5 is computed over the object's text before "sign" is added, so it
                    // covers every field above but not itself.
                    data.put("sign", GameMD5Tool.calcMD5(data.toString().getBytes()));
                } catch (JSONException e) {
                    // On a JSONException the remaining puts are skipped, but the partly filled
                    // object is still posted below.
                    GameSdkLog.getInstance().e(TAG, "获取设备信息失败, " + e.getMessage());
                }

                String dataString = data.toString();
                // The network post runs off the calling thread; Looper.prepare gives this worker
                // thread a message queue before the listener callback runs on it.
                Thread thread = new Thread(() -> {
                    Looper.prepare();
                    GameHttpTool.HttpResult result = GameHttpTool.postJson(GameSdkConstants.getAdLogUrl(), 10000, dataString, "POST", "");
                    // Only HTTP 200 counts as success, so a fully watched ad still reports -1 when
                    // the log post fails.
                    if (result.code == 200) {
                        CsjInstance.listener.callback(0, "广告播放成功");
                    }
                    else {
                        CsjInstance.listener.callback(-1, result.code + "  " + result.message);
                    }
                    // Calling quitSafely before loop makes loop handle any messages already queued
                    // and then return, so the thread can end.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                });
                thread.start();
            }

            @Override
            public void onVideoError() {

                GameSdkLog.getInstance().showLog("插全屏播放出错", CsjInstance.ac);
                GameSdkLog.getInstance().v(TAG, "onVideoError");
            }

            @Override
            public void onSkippedVideo() {
                GameSdkLog.getInstance().showLog("插全屏跳过", CsjInstance.ac);
                GameSdkLog.getInstance().v(TAG, "onSkippedVideo");
            }


        };
    }

    public void preLoadAd(){
        // Clearing mIsLoadedAndShow stops this load from playing automatically when it is cached.
        mLoadSuccess = false;
        mIsLoadedAndShow = false;
        mAdInterstitialFullManager.loadAdWithCallback(mAdUnitId);
    }

    public void showAd(){
        // Trace: with mLoadSuccess false, only the "try later" toast shows; with it true but the
        // ad not ready, a reload starts and the ad is shown when it is cached; with it true and
        // the ad ready, the listener is attached and the ad plays.
        if (mLoadSuccess) {
            if (mAdInterstitialFullManager != null) {
                if (mAdInterstitialFullManager.getGMInterstitialFullAd() != null &&
                        mAdInterstitialFullManager.getGMInterstitialFullAd().isReady()) {
                    mAdInterstitialFullManager.getGMInterstitialFullAd().setAdInterstitialFullListener(mGMInterstitialFullAdListener);
                    mVideoComplete = false;
                    mAdInterstitialFullManager.getGMInterstitialFullAd().showAd(CsjInstance.ac);
                    mAdInterstitialFullManager.printSHowAdInfo();
                    // Cleared after showing so a second call cannot show the same ad again before
                    // another load callback.
                    mLoadSuccess = false;
                } else {
                    mLoadSuccess = false;
                    mIsLoadedAndShow = true;
                    //重新加载广告
                    mAdInterstitialFullManager.loadAdWithCallback(mAdUnitId);
                }
                // Both branches return here, so the toast below appears only when mLoadSuccess is
                // false or the manager is null.
                return;
            }
        }

        TToast.show(CsjInstance.ac, "请稍后再试");
    }

    public static final String TAG = "GameSdk_" + AdShowInterstitialFull.class.getSimpleName();
}
