/*
 * Connects Sigmob native ads to the mediation flow through a native connector. loadAd resets state
 * and creates a NativeAdLoader, which reports back through onLoadSuccess or onLoadFailed. Those
 * callbacks forward to the connector: as a bidding price when the strategy uses client-side header
 * bidding, or as the ad list otherwise. Bidding outcomes go back to the loader as win or loss
 * notices priced in CNY. initWithAdConnector has to run before loads, because with a null
 * connector the load results are dropped.
 */
package com.velrilio.sdk.sigmob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.czhj.sdk.logger.SigmobLog;
import com.sigmob.windad.WindAdBiddingLossReason;
import com.sigmob.windad.WindAds;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.base.WMAdAdapter;
import com.velrilio.sdk.base.WMAdBaseConnector;
import com.velrilio.sdk.base.WMAdNativeConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sigmob 原生广告
 */
public class SigmobNativeAdapter extends WMAdAdapter implements NativeAdapterBase.LoadCallback {

    private WMAdNativeConnector connector;
    private NativeAdapterBase nativeAdLoader;
    /**
     * Epoch milliseconds of the last successful load; 0 means no load has succeeded since the last
     * reset.
     */
    private long readyTime = 0;
    /**
     * Set only when a client-bidding load succeeds; loadAd and destroy clear it.
     */
    private boolean biddingSuccess = false;

    @Override
    public void initWithAdConnector(WMAdBaseConnector connector) {
        // The cast throws ClassCastException for a connector that is not a WMAdNativeConnector.
        this.connector = (WMAdNativeConnector) connector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy adStrategy) {
        // Any Throwable from SDK startup is logged and swallowed, so a failed start shows only as
        // isInit() returning false.
        try {
            SigmobSdkManager.getInstance().init(context, adStrategy);
        } catch (Throwable tr) {
            SigmobLog.i(getClass().getName() + "initializeSdk fail");
        }
    }

    @Override
    public void notifyBiddingResult(boolean isWin, ADStrategy strategy, int ecpm) {
        SigmobLog.i(getClass().getSimpleName() + "isWin:" + isWin + ":notifyBiddingResult:" + ecpm);
        // Without a live loader (never loaded, or already destroyed), the bidding result is
        // dropped without notice.
        if (nativeAdLoader != null) {
            Map<String, Object> biddingData = new HashMap<>();
            biddingData.put("AUCTION_PRICE", ecpm);
            biddingData.put("CURRENCY", "CNY");
            if (isWin) {
                nativeAdLoader.sendWinNotification(biddingData);
            } else {
                // Every loss is reported with the low-price reason, together with the winning
                // price.
                biddingData.put("LOSS_REASON", WindAdBiddingLossReason.LOSS_REASON_LOW_PRICE.getCode());
                nativeAdLoader.sendLossNotification(biddingData);
            }
        }
    }

    @Override
    public Map<String, String> loadBidding(Activity activity, WindMillAdRequest request, ADStrategy strategy) {
        // Any earlier loader is released first, so the bidding round starts from a clean state;
        // the only bidding data returned is the SDK version.
        destroy();
        Map<String, String> biddingMap = new HashMap<>();
        biddingMap.put("sdkVersion", WindAds.getVersion());
        return biddingMap;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container, WindMillAdRequest request, ADStrategy strategy, boolean isBidding) {
        // Both flags are reset before the new loader starts, so readiness and bidding success
        // describe only this load.
        readyTime = 0;
        biddingSuccess = false;
        nativeAdLoader = new NativeAdLoader(this, connector, this);
        nativeAdLoader.loadAds(strategy.getPlacement_id(), request, strategy);
    }

    @Override
    public void onLoadSuccess(ADStrategy strategy, List<WMNativeAdData> ads, String ecpm) {
        readyTime = System.currentTimeMillis();
        if (connector == null) {
            return;
        }
        // hb 1 with bid_type 1 is client-side bidding: the parsed price goes to the connector, and
        // the ads stay in the loader for getNativeAdDataList. Example: ecpm "350" reports 350,
        // while null, "" or "3.5" reports 0.
        if (strategy.getHb() == 1 && strategy.getBid_type() == 1) {
            int price = 0;
            try {
                price = TextUtils.isEmpty(ecpm) ? 0 : Integer.parseInt(ecpm);
            } catch (NumberFormatException e) {
                SigmobLog.e(getClass().getSimpleName() + " ecpm " + ecpm);
            }
            biddingSuccess = true;
            connector.adapterDidLoadBiddingPriceSuccess(this, strategy, price);
        } else {
            connector.adapterDidLoadNativeAdSuccessAd(this, strategy, ads);
        }
    }

    @Override
    public void onLoadFailed(ADStrategy strategy, WMAdapterError error) {
        if (connector != null) {
            connector.adapterDidFailToLoadAd(this, strategy, error);
        }
    }

    @Override
    public boolean isReady(ADStrategy strategy) {
        // Readiness comes from the current loader, so this is false before any load and after
        // destroy.
        return nativeAdLoader != null && nativeAdLoader.isReady(strategy);
    }

    @Override
    public boolean isBiddingSuccess() {
        return biddingSuccess;
    }

    @Override
    public List<WMNativeAdData> getNativeAdDataList() {
        // Returns null, not an empty list, when there is no loader.
        return nativeAdLoader != null ? nativeAdLoader.getAds() : null;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup container, ADStrategy strategy) {
        // 原生广告由 app 通过 WMNativeAdData 渲染和展示，没有单独的展示步骤
        SigmobLog.i(getClass().getSimpleName() + " native ads are shown by WMNativeAdData");
    }

    @Override
    public void destroy() {
        if (nativeAdLoader != null) {
            nativeAdLoader.release();
            nativeAdLoader = null;
        }
        readyTime = 0;
        biddingSuccess = false;
    }

    @Override
    public boolean isInit() {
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
}
