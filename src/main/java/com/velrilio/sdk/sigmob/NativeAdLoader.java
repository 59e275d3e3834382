/*
 * Loads a batch of native ads for one placement through WindNativeUnifiedAd and reports the
 * outcome to a LoadCallback. loadAds empties the shared ads list, builds the request, registers a
 * load listener and starts the load. The listener wraps each returned WindNativeAdData in a
 * SigmobNativeAd and reports success with the list and the unified ad's eCPM, or reports a
 * failure. isReady and getAds read that same list. release and both bidding notifications act on
 * the unified ad only while it is non-null, so they do nothing before a load or after release.
 */
package com.velrilio.sdk.sigmob;

import android.text.TextUtils;

import com.czhj.sdk.logger.SigmobLog;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.WindNativeAdData;
import com.sigmob.windad.natives.WindNativeAdRequest;
import com.sigmob.windad.natives.WindNativeUnifiedAd;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdAdapter;
import com.velrilio.sdk.base.WMAdNativeConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoader  extends NativeAdapterBase {


    /**
     * Reassigned by each loadAds call that gets past building the request, so release and the win
     * and loss notices reach the instance that produced the current ads.
     */
    private WindNativeUnifiedAd nativeUnifiedAd;
    /**
     * Returned by getAds as this same object, so callers see later clears and additions; emptied
     * at the start of every loadAds.
     */
    private List<WMNativeAdData> ads = new ArrayList<>();


    private WMAdAdapter adapter;
    private WMAdNativeConnector connector;
    private LoadCallback callback;

    /**
     * callback may be null; every report to it is guarded, so a load then runs without any notice.
     */
    public NativeAdLoader(WMAdAdapter adapter, WMAdNativeConnector connector, LoadCallback callback) {
        this.adapter = adapter;
        this.connector = connector;
        this.callback = callback;
    }



    @Override
    public void loadAds(String placementId, WindMillAdRequest request, ADStrategy strategy) {
        try {
            // Cleared first so isReady turns false and a previous batch is never reported again
            // alongside the new one.
            ads.clear();

            WindNativeAdRequest adRequest = new WindNativeAdRequest(placementId, request.getUserId(), request.getOptions());

            // The load id is sent as extOptions only when it is non-empty; otherwise no ext
            // options are set.
            if (!TextUtils.isEmpty(request.getLoadId())) {
                Map extOptions = new HashMap();
                extOptions.put("loadId", request.getLoadId());
                adRequest.setExtOptions(extOptions);
            }

            nativeUnifiedAd = new WindNativeUnifiedAd(adRequest);
            nativeUnifiedAd.setNativeAdLoadListener(new WindNativeUnifiedAd.WindNativeAdLoadListener() {

                @Override
                public void onAdLoad(List<WindNativeAdData> list, String placementId) {
                    SigmobLog.i(adapter.getClass().getSimpleName() + " onAdLoad:" + placementId);

                    // A null or empty list counts as a failure and is reported with the generic
                    // request error code, never as a success with zero ads.
                    if (list != null && list.size() > 0) {
                        // One AdInfo, built from the strategy and request, is shared by every ad
                        // in the batch.
                        AdInfo adInfo = new AdInfo(strategy);
                        adInfo.fillData(request);


                        for (int i = 0; i < list.size(); i++) {
                            WindNativeAdData nativeAd = list.get(i);
                            SigmobNativeAd sigmobNativeAd = new SigmobNativeAd(nativeAd, adapter, strategy, connector, adInfo);
                            ads.add(sigmobNativeAd);
                        }


                        if (callback != null) {
                            // Passes the shared ads list itself, so the callback holds the same
                            // object that getAds returns.
                            callback.onLoadSuccess(strategy, ads, nativeUnifiedAd.getEcpm());
                        }

                    } else {
                        if (callback != null) {
                            WMAdapterError error = new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), "list is null or size be 0 " + placementId);
                            callback.onLoadFailed(strategy, error);
                        }
                    }
                }

                @Override
                public void onAdError(WindAdError windAdError, String placementId) {
                    SigmobLog.i(adapter.getClass().getSimpleName() + " onAdError:" + windAdError.toString()+":"+placementId);
                    if (callback != null) {
                        // Keeps the SDK's own error code and message instead of mapping them to
                        // the request error code.
                        WMAdapterError error = new WMAdapterError(windAdError.getErrorCode(), windAdError.getMessage());
                        callback.onLoadFailed(strategy, error);
                    }
                }
            });


            // Chooses the load path: getHb() == 1 with getBid_type() == 0 and a HbResponse present
            // loads the stored response string; getHb() == 1 otherwise sets any non-zero bid floor
            // and the CNY currency, then asks for getAdCount() ads; any other getHb() asks for
            // getAdCount() ads with neither set. For example, hb 1, bid_type 1 and floor 0 sets
            // only the currency.
            if (strategy.getHb() == 1) {
                if (strategy.getBid_type() == 0 && strategy.getHbResponse() != null) {
                    nativeUnifiedAd.loadAd(strategy.getHbResponse().getResponse_str());
                } else {
                    if (strategy.getBid_floor() != 0) {
                        nativeUnifiedAd.setBidFloor(strategy.getBid_floor());
                    }
                    nativeUnifiedAd.setCurrency("CNY");
                    nativeUnifiedAd.loadAd(request.getAdCount());
                }
            } else {
                nativeUnifiedAd.loadAd(request.getAdCount());
            }
        } catch (Throwable throwable) {
            SigmobLog.i(getClass().getSimpleName() + " catch throwable " + throwable);
            if (callback != null) {
                WMAdapterError error = new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), throwable.getMessage());
                callback.onLoadFailed(strategy, error);
            }
        }
    }

    @Override
    public boolean isReady(ADStrategy strategy) {
        // Ignores the strategy and reports only whether the most recent successful load added ads.
        return ads.size() > 0;
    }

    @Override
    public void release() {
        if (nativeUnifiedAd != null) {
            // Nulling the field after destroy turns repeated release calls and later win or loss
            // notices into no-ops.
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
        }
    }

    @Override
    public List<WMNativeAdData> getAds() {
        return ads;
    }



    @Override
    public void sendWinNotification(Map<String, Object> info) {
        // The info map is passed to the unified ad unchanged; before any load or after release it
        // is dropped.
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.sendWinNotificationWithInfo(info);
        }
    }

    @Override
    public void sendLossNotification(Map<String, Object> info) {
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.sendLossNotificationWithInfo(info);
        }
    }
}
