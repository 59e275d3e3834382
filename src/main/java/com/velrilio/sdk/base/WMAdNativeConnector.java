/*
 * Extends the base callbacks for native ads. Events after the load carry an offerId so the
 * listener can tell which native item they refer to.
 */
package com.velrilio.sdk.base;

import com.velrilio.sdk.models.ADStrategy;

import java.util.List;

public interface WMAdNativeConnector extends WMAdBaseConnector {

    /**
     * The list is a raw type, so the receiver has to cast its elements.
     */
    void adapterDidLoadNativeAdSuccessAd(WMAdAdapter adapter, ADStrategy strategy, List nativeAdDataList);

    void adapterDidShowLangPageAd(WMAdAdapter adapter, ADStrategy strategy, String offerId);

    void adapterDidAdClick(WMAdAdapter adapter, ADStrategy strategy, String offerId);

    void adapterDidStartPlayingAd(WMAdAdapter adapter, ADStrategy strategy, String offerId);

    void adapterDidFailToPlayingAd(WMAdAdapter adapter, ADStrategy strategy, WMAdapterError error);
}
