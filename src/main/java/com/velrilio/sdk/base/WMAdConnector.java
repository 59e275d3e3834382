/*
 * Extends the base callbacks with load success and the play lifecycle for full-screen ads: start,
 * failure, end, click, close, skip and reward.
 */
package com.velrilio.sdk.base;

import com.velrilio.sdk.models.ADStrategy;

public interface WMAdConnector extends WMAdBaseConnector {

    void adapterDidLoadAdSuccessAd(WMAdAdapter adapter, ADStrategy strategy);

    void adapterDidStartPlayingAd(WMAdAdapter adapter, ADStrategy strategy);

    void adapterDidFailToPlayingAd(WMAdAdapter adapter, ADStrategy strategy, WMAdapterError error);

    void adapterDidPlayEndAd(WMAdAdapter adapter, ADStrategy strategy);

    void adapterDidAdClick(WMAdAdapter adapter, ADStrategy strategy);

    void adapterDidCloseAd(WMAdAdapter adapter, ADStrategy strategy);

    void adapterDidSkipAd(WMAdAdapter adapter, ADStrategy strategy);

    /**
     * isReward tells whether the reward condition was met.
     */
    void adapterDidRewardAd(WMAdAdapter adapter, ADStrategy strategy, boolean isReward);
}
