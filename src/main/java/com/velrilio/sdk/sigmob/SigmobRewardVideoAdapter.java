/*
 * Drives one rewarded video ad through the mediation steps: SDK setup, an optional bidding round,
 * load, readiness check, show, and event reports to a WMAdConnector. The adapter registers itself
 * as the WindRewardVideoAdListener, so every SDK callback lands on its own methods and is relayed
 * to the connector with the current strategy. Three fields tie the calls together: readyTime marks
 * when preloading finished, biddingPreloaded records that a price was already reported, and
 * adLoaded records that the full load finished. loadAd, presentVideoAd and destroy reset all
 * three. initWithAdConnector must run first, because every relay is skipped while the connector is
 * null.
 */
package com.velrilio.sdk.sigmob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.czhj.sdk.logger.SigmobLog;
import com.sigmob.windad.WindAdBiddingLossReason;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.rewardVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardVideo.WindRewardInfo;
import com.sigmob.windad.rewardVideo.WindRewardVideoAd;
import com.sigmob.windad.rewardVideo.WindRewardVideoAdListener;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdAdapter;
import com.velrilio.sdk.base.WMAdBaseConnector;
import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.ADStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Sigmob 激励视频
 */

public class SigmobRewardVideoAdapter extends WMAdAdapter implements WindRewardVideoAdListener {

    /**
     * Set to the current time on preload success and reset to 0 by each new load, show or destroy;
     * getAdapterReadyTime returns it as is.
     */
    private long readyTime = 0;

    private WindRewardVideoAd rewardVideoAd;
    private WMAdConnector connector;
    private ADStrategy strategy;

    private String sdkTokenKey = "sdkToken";
    /**
     * Key under which loadBidding reports the WindAds SDK version.
     */
    private String sdkVersionKey = "sdkVersion";

    /**
     * adLoaded means the full load callback has arrived. biddingPreloaded means a price was
     * already reported to the connector, so the load success that follows must not be reported a
     * second time.
     */
    private boolean adLoaded = false;
    private boolean biddingPreloaded = false;


    @Override
    public void initWithAdConnector(WMAdBaseConnector connector) {
        // The cast requires a WMAdConnector; any other WMAdBaseConnector throws ClassCastException
        // here.
        this.connector = (WMAdConnector) connector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {
        // Keeps the strategy and hands setup to the shared SigmobSdkManager; any failure is only
        // logged and never reported to the connector.
        try {
            this.strategy = adStrategy;

            SigmobSdkManager.getInstance().init(context, adStrategy);

        } catch (Throwable tr) {
            SigmobLog.i(getClass().getName() + "initializeSdk fail");
        }
    }

    @Override
    public void notifyBiddingResult(boolean isWin, ADStrategy strategy, int ecpm) {
        SigmobLog.i(getClass().getSimpleName() + "isWin:" + isWin + ":notifyBiddingResult:" + ecpm);

        Map<String, Object> biddingData = new HashMap<>();
        if (rewardVideoAd != null) {
            if (isWin) {
                biddingData.put("AUCTION_PRICE", ecpm);
                biddingData.put("CURRENCY", "CNY");
                rewardVideoAd.sendWinNotificationWithInfo(biddingData);
            } else {
                biddingData.put("AUCTION_PRICE", ecpm);
                biddingData.put("CURRENCY", "CNY");
                biddingData.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                biddingData.put("ADN_ID", "10001");
                rewardVideoAd.sendLossNotificationWithInfo(biddingData);
            }
        }
    }

    @Override
    public Map<String, String> loadBidding(Activity activity, WindMillAdRequest request, ADStrategy strategy) {

        // Destroys any previous ad and resets the flags first. The returned map holds only the SDK
        // version under the version key, so no ad request starts here.
        destroy();

        Map<String, String> biddingMap = new HashMap<>();
        biddingMap.put(sdkVersionKey, WindAds.getVersion());


        return biddingMap;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container, WindMillAdRequest request, ADStrategy strategy, boolean isBidding) {
        this.strategy = strategy;
        try {

            // A non-bidding loadAd that follows a reported price reuses the ad already loading
            // instead of requesting again. If that load has finished, success is reported now,
            // because onRewardAdLoadSuccess held it back. If it has not, clearing biddingPreloaded
            // lets the pending onRewardAdLoadSuccess report it. Either way the method returns
            // here.
            if (!isBidding && biddingPreloaded) {
                if (adLoaded) {
                    if (connector != null) {
                        connector.adapterDidLoadAdSuccessAd(this, this.strategy);
                    }
                } else {
                    biddingPreloaded = false;
                }
                return;
            }

            // Resets state for a fresh request so flags left by an earlier ad cannot affect this
            // one.
            readyTime = 0;
            biddingPreloaded = false;
            adLoaded = false;

            SigmobSdkManager.getInstance().release();

            String placementId = strategy.getPlacement_id();

            WindRewardAdRequest adRequest = new WindRewardAdRequest(placementId, request.getUserId(), request.getOptions());

            // The load id is sent as extOptions only when it is non-empty.
            if (!TextUtils.isEmpty(request.getLoadId())) {
                Map extOptions = new HashMap();
                extOptions.put("loadId", request.getLoadId());
                adRequest.setExtOptions(extOptions);
            }

            rewardVideoAd = new WindRewardVideoAd(adRequest);

            // Registers this adapter so the onRewardAd methods below receive this ad's events.
            rewardVideoAd.setWindRewardVideoAdListener(this);


            // Same choice as in the native loader: hb 1 with bid_type 0 and a HbResponse loads the
            // response string; hb 1 otherwise sets any non-zero floor and CNY, then loads; other
            // hb values load plainly. With hb 1 and bid_type 1 the price later arrives through
            // onRewardAdPreLoadSuccess.
            if (strategy.getHb() == 1) {
                if (strategy.getBid_type() == 0 && strategy.getHbResponse() != null) {
                    rewardVideoAd.loadAd(strategy.getHbResponse().getResponse_str());
                } else {
                    if (strategy.getBid_floor() != 0) {
                        rewardVideoAd.setBidFloor(strategy.getBid_floor());
                    }
                    rewardVideoAd.setCurrency("CNY");
                    rewardVideoAd.loadAd();
                }
            } else {
                rewardVideoAd.loadAd();
            }
        } catch (Throwable e) {
            if (connector != null) {
                connector.adapterDidFailToLoadAd(this, strategy, makeError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
            }
        }
    }

    @Override
    public boolean isReady(ADStrategy adStrategy) {
            // Readiness comes from the SDK ad itself, not from adLoaded or readyTime.
            if (rewardVideoAd != null) {
                return rewardVideoAd.isReady();
            } else {
                return false;
            }
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup container, ADStrategy adStrategy) {
        try {
            this.strategy = adStrategy;
            if (rewardVideoAd != null && rewardVideoAd.isReady()) {
                // With hb 1 and bid_type 1, the strategy's ecpm is handed to the ad before it is
                // shown.
                if (adStrategy.getHb() == 1 && adStrategy.getBid_type() == 1) {
                    rewardVideoAd.setBidEcpm(adStrategy.getEcpm());
                }
                rewardVideoAd.show(strategy.getOption());
            } else {
                if (connector != null) {
                    connector.adapterDidFailToPlayingAd(this, strategy, makeError(0, "rewardVideoAd is not ready"));
                }
            }
            // The flags are reset after the show attempt whether or not the ad was ready, so the
            // next loadAd makes a fresh request; a throw skips this reset.
            readyTime = 0;
            biddingPreloaded = false;
            adLoaded = false;
        } catch (Throwable throwable) {
            if (connector != null) {
                connector.adapterDidFailToPlayingAd(this, strategy, makeError(0, throwable.getMessage()));
            }
        }
    }


    /**
     * All six activity lifecycle hooks do nothing for this ad.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }


    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void destroy() {
        // State is reset only when an ad exists; with no ad, the flags keep their current values.
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
            rewardVideoAd = null;
            readyTime = 0;
            biddingPreloaded = false;
            adLoaded = false;
        }

    }

    @Override
    public boolean isInit() {
        // Init state, adapter version and channel SDK version all come from the shared
        // SigmobSdkManager, not from this instance.
        return SigmobSdkManager.getInstance().isInit();
    }

    @Override
    public int getAdapterVersion() {
        return SigmobSdkManager.getInstance().getAdapterVersion();
    }

    @Override
    public long getAdapterReadyTime() {
        return readyTime;
    }

    @Override
    public String getChannelSdkVersion() {
        return SigmobSdkManager.getInstance().getChannelSdkVersion();
    }

    @Override
    public void onRewardAdPreLoadSuccess(String placementId) {
        SigmobLog.i(getClass().getName() + " onRewardAdPreLoadSuccess:" + placementId);
        readyTime = System.currentTimeMillis();


        // A price is reported only when there is an ad, hb is 1 and bid_type is 1. The ad's ecpm
        // text is parsed as an integer: "150" gives price 150 and a new HbResponse whose third
        // field is the ad's hashCode followed by the current millis. An empty or non-numeric ecpm
        // leaves price at 0 and the strategy's response unchanged, yet 0 is still reported.
        if (rewardVideoAd != null && strategy.getHb() == 1 && strategy.getBid_type() == 1) {
            String ecpm = rewardVideoAd.getEcpm();
            int price = 0;
            if (!TextUtils.isEmpty(ecpm)) {
                try {
                    price = Integer.parseInt(ecpm);
                    strategy.setHbResponse(new ADStrategy.HBResponse("", "", rewardVideoAd.hashCode() + String.valueOf(System.currentTimeMillis()), ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connector != null) {
                // Set only when a connector exists, so onRewardAdLoadSuccess holds back its report
                // only when a price was actually reported.
                biddingPreloaded = true;
                connector.adapterDidLoadBiddingPriceSuccess(this, strategy, price);
            }
        }
    }

    @Override
    public void onRewardAdPreLoadFail(String placementId) {
        SigmobLog.i(getClass().getName() + " onRewardAdPreLoadFail:" + placementId);
    }

    @Override
    public void onRewardAdLoadSuccess(String placementId) {
        SigmobLog.i(getClass().getName() + " onRewardAdLoadSuccess:" + placementId);
        // adLoaded is set even when the report is held back, so the later non-bidding loadAd can
        // report success itself.
        adLoaded = true;
        if (biddingPreloaded) {
            return;
        }
        if (connector != null) {
            connector.adapterDidLoadAdSuccessAd(this, strategy);
        }
    }

    @Override
    public void onRewardAdLoadError(WindAdError windAdError, String placementId) {
        SigmobLog.e(getClass().getName() + " onRewardAdLoadError:" + placementId + ":" + windAdError.toString());
        if (connector != null) {
            connector.adapterDidFailToLoadAd(this, strategy, makeError(windAdError.getErrorCode(), windAdError.getMessage()));
        }
    }

    /**
     * Play start, play end, click and close are each relayed with the strategy stored by the most
     * recent load or show.
     */
    @Override
    public void onRewardAdPlayStart(String placementId) {
        SigmobLog.i(getClass().getName() + " onRewardAdPlayStart:" + placementId);
        if (connector != null) {
            connector.adapterDidStartPlayingAd(this, strategy);
        }
    }

    @Override
    public void onRewardAdPlayError(WindAdError windAdError, String placementId) {
        SigmobLog.i(getClass().getName() + " onRewardAdPlayError:" + placementId + ":" + windAdError.toString());
        if (connector != null) {
            // Converts the SDK error into an adapter error with the SDK's own code and message.
            connector.adapterDidFailToPlayingAd(this, strategy, makeError(windAdError.getErrorCode(), windAdError.getMessage()));
        }
    }

    @Override
    public void onRewardAdPlayEnd(String placementId) {
        SigmobLog.i(getClass().getName() + " onRewardAdPlayEnd:" + placementId);
        if (connector != null) {
            connector.adapterDidPlayEndAd(this, strategy);
        }
    }

    @Override
    public void onRewardAdClicked(String placementId) {
        SigmobLog.i(getClass().getName() + " onRewardAdClicked:" + placementId);
        if (connector != null) {
            connector.adapterDidAdClick(this, strategy);
        }
    }

    @Override
    public void onRewardAdClosed(String placementId) {
        SigmobLog.i(getClass().getName() + " onRewardAdClosed:" + placementId);
        if (connector != null) {
            connector.adapterDidCloseAd(this, strategy);
        }
    }

    @Override
    public void onRewardAdRewarded(WindRewardInfo windRewardInfo, String placementId) {
        SigmobLog.i(getClass().getName() + " onRewardAdRewarded:" + placementId + ":" + windRewardInfo.toString());
        if (connector != null) {
            // Passes the SDK's reward decision through, so the connector is told even when
            // isReward is false.
            connector.adapterDidRewardAd(this, strategy, windRewardInfo.isReward());
        }
    }


    /**
     * Builds the adapter error used for each load and play failure this adapter reports.
     */
    private WMAdapterError makeError(int code,String msg){
        return new WMAdapterError(code,msg);
    }
}
