/*
 * Abstract loader for Sigmob native ads. loadAds starts a request for a placement under one
 * strategy, and outcomes are reported through LoadCallback, which SigmobNativeAdapter implements.
 * After a load, isReady and getAds expose the ads. The win and loss methods forward bidding
 * results, and release drops the loader.
 */
package com.velrilio.sdk.sigmob;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

/**
 * Sigmob 原生广告的加载器
 */
public abstract class NativeAdapterBase {

    public interface LoadCallback {

        void onLoadSuccess(ADStrategy strategy, List<WMNativeAdData> ads, String ecpm);

        void onLoadFailed(ADStrategy strategy, WMAdapterError error);
    }

    public abstract void loadAds(String placementId, WindMillAdRequest request, ADStrategy strategy);

    public abstract boolean isReady(ADStrategy strategy);

    public abstract void release();

    public abstract List<WMNativeAdData> getAds();

    public abstract void sendWinNotification(Map<String, Object> info);

    public abstract void sendLossNotification(Map<String, Object> info);
}
