/*
 * Defines the base that every network adapter extends. An adapter is handed a connector to report
 * back to, initialises its network SDK for a strategy, can bid and load, and presents the ad. It
 * also receives lifecycle events through AdLifecycleManager.LifecycleListener. Format-specific
 * getters return null or false unless a subclass overrides them.
 */
package com.velrilio.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.czhj.sdk.common.utils.AdLifecycleManager;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.splash.IWMSplashEyeAd;

import java.util.List;
import java.util.Map;

/**
 * 渠道 adapter 的基类，由 AdBaseManager 按类名创建
 */
public abstract class WMAdAdapter implements AdLifecycleManager.LifecycleListener {

    /**
     * Receives the connector through which the adapter reports init, load and bidding results.
     */
    public abstract void initWithAdConnector(WMAdBaseConnector connector);

    public abstract void initializeSdk(Context context, ADStrategy strategy);

    /**
     * Tells the adapter whether its bid won, together with the strategy and the price.
     */
    public abstract void notifyBiddingResult(boolean isWin, ADStrategy strategy, int ecpm);

    /**
     * Returns the bidding parameters the adapter produced for this request.
     */
    public abstract Map<String, String> loadBidding(Activity activity, WindMillAdRequest request, ADStrategy strategy);

    /**
     * The isBidding flag tells the adapter whether this load follows a bid.
     */
    public abstract void loadAd(Activity activity, ViewGroup container, WindMillAdRequest request, ADStrategy strategy, boolean isBidding);

    public abstract boolean isReady(ADStrategy strategy);

    public abstract void presentVideoAd(Activity activity, ViewGroup container, ADStrategy strategy);

    public abstract void destroy();

    public abstract boolean isInit();

    public abstract int getAdapterVersion();

    public abstract long getAdapterReadyTime();

    public abstract String getChannelSdkVersion();

    /**
     * False unless a bidding adapter overrides it.
     */
    public boolean isBiddingSuccess() {
        return false;
    }

    /**
     * Null unless the adapter serves banners.
     */
    public View getBannerView() {
        return null;
    }

    /**
     * Null unless the adapter serves native ads.
     */
    public List<WMNativeAdData> getNativeAdDataList() {
        return null;
    }

    public IWMSplashEyeAd getSplashEyeAd() {
        return null;
    }
}
