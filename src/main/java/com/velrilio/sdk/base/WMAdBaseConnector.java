/*
 * Defines the callbacks an adapter uses to report init and load results. Each callback passes the
 * adapter and its strategy, so one listener can tell which source reported.
 */
package com.velrilio.sdk.base;

import com.velrilio.sdk.models.ADStrategy;

public interface WMAdBaseConnector {

    void adapterDidInitSuccess(WMAdAdapter adapter, ADStrategy strategy);

    void adapterDidInitFail(WMAdAdapter adapter, ADStrategy strategy, WMAdapterError error);

    void adapterDidFailToLoadAd(WMAdAdapter adapter, ADStrategy strategy, WMAdapterError error);

    /**
     * Reports the price returned by a bidding load.
     */
    void adapterDidLoadBiddingPriceSuccess(WMAdAdapter adapter, ADStrategy strategy, int price);
}
