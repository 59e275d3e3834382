/*
 * Shared base for the ad controllers. It holds the load status and the last AdInfo, and runs each
 * load through an ordered set of checks. It keeps one adapter per strategy id, built by reflection
 * and initialised once, and sends load, timeout, adapter, readiness and no-fill events through
 * AdEventReporter, tagging each point with a load id. A load passes checkLoadFilters, then
 * createAdapter returns the cached or new adapter for each strategy. releaseResources empties the
 * cache.
 */
package com.velrilio.sdk.adcontrol;

import android.text.TextUtils;

import com.czhj.sdk.common.models.AdStatus;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdAdapter;
import com.velrilio.sdk.base.WMAdBaseConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.helper.AdEventReporter;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.point.PointEntityWind;
import com.velrilio.sdk.strategy.AdConfig;
import com.velrilio.sdk.strategy.ConcurrencyConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各类广告控制器共用的状态、adapter 缓存、加载前检查和打点
 */
public abstract class AdBaseManager {

    /**
     * Read by checkLoadFilters, which refuses a new load while this is AdStatusLoading; nothing in
     * this class changes it.
     */
    protected AdStatus adStatus = AdStatus.AdStatusNone;
    protected ConcurrencyConfig concurrencyConfig;
    protected AdInfo adInfo;

    /**
     * Keyed by ADStrategyID; an entry stays until clearAdapter or releaseResources removes it.
     */
    private final Map<String, WMAdAdapter> adapters = new HashMap<>();
    private long lastLoadTime;

    /**
     * The checks run in a fixed order and the first failure wins: SDK not started, null request or
     * empty placement id, ad count below 1, refused GDPR consent, a load already running, then the
     * per-placement interval. Only a request that passes all of them moves lastLoadTime, so a
     * refused load doesn't restart the interval.
     */
    protected FilterResult checkLoadFilters(WindMillAdRequest request) {
        if (!WindMillAd.sharedAds().isInit()) {
            return FilterResult.WindFilterInit;
        }
        if (request == null || TextUtils.isEmpty(request.getPlacementId())) {
            return FilterResult.WindFilterParameter;
        }
        if (request.getAdCount() < 1) {
            return FilterResult.WindFilterAdCount;
        }
        if (PrivacyConfig.getInstance().isGdprConsentRefused()) {
            return FilterResult.WindFilterGdpr;
        }
        if (adStatus == AdStatus.AdStatusLoading) {
            return FilterResult.WindFilterLoadingBreak;
        }
        long now = System.currentTimeMillis();
        // This check is skipped when isRefreshEnabled is true. Example: with a 60000 ms interval
        // and a load 30000 ms ago, 30000 < 60000 gives WindFilterLoadInterval.
        if (!isRefreshEnabled() && now - lastLoadTime < AdConfig.getInstance().getLoadInterval(request.getPlacementId())) {
            return FilterResult.WindFilterLoadInterval;
        }
        lastLoadTime = now;
        return FilterResult.WindFilterKeepGoing;
    }

    /**
     * Returning false keeps the load-interval check on; a subclass returning true bypasses it.
     */
    public boolean isRefreshEnabled() {
        return false;
    }

    /**
     * A cached adapter is returned as is, with no second init and no init events. Otherwise the
     * class is built with its no-argument constructor; a reflection failure is logged and gives
     * null without caching, so a later call tries again.
     */
    protected WMAdAdapter createAdapter(WindMillAdRequest request, ADStrategy strategy, String className, WMAdBaseConnector connector) {
        WMAdAdapter adapter = adapters.get(strategy.getADStrategyID());
        if (adapter != null) {
            return adapter;
        }
        try {
            adapter = (WMAdAdapter) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            WMLogUtil.e("create adapter " + className + " fail: " + e);
            return null;
        }
        // The connector is attached before initializeSdk. The adapter is cached before its init
        // result is read, so later calls get it from the cache even if its init failed.
        adapter.initWithAdConnector(connector);
        adapter.initializeSdk(WindMillAd.sharedAds().getActivity(), strategy);
        adapters.put(strategy.getADStrategyID(), adapter);
        // The outcome goes both to an "init" event, carrying ERROR_INIT_FAIL on failure, and to
        // the connector.
        if (adapter.isInit()) {
            trackAdapterEvent("init", request, adapter, strategy, null);
            connector.adapterDidInitSuccess(adapter, strategy);
        } else {
            WMAdapterError error = new WMAdapterError(WindMillError.ERROR_INIT_FAIL.getErrorCode(), WindMillError.ERROR_INIT_FAIL.getMessage());
            trackAdapterEvent("init", request, adapter, strategy, error);
            connector.adapterDidInitFail(adapter, strategy, error);
        }
        return adapter;
    }

    protected WMAdAdapter getAdapter(ADStrategy strategy) {
        return strategy != null ? adapters.get(strategy.getADStrategyID()) : null;
    }

    /**
     * This is the live map, so changes made through it alter the cache.
     */
    protected Map<String, WMAdAdapter> getAdapters() {
        return adapters;
    }

    protected void clearAdapter(String strategyId) {
        adapters.remove(strategyId);
    }

    protected void updateAdInfo(WindMillAdRequest request, ADStrategy strategy) {
        adInfo = new AdInfo(strategy);
        adInfo.fillData(request);
    }

    protected void releaseResources() {
        adapters.clear();
    }

    protected void reportLoadRequest(WindMillAdRequest request) {
        AdEventReporter.report("load_request", request, null, null);
    }

    protected void reportCachedLoad(WindMillAdRequest request) {
        AdEventReporter.report("load_cached", request, null, null);
    }

    /**
     * Collects "name-placementId" for each strategy whose loaded flag is set, e.g. "loading
     * [Stub-stub-bn]", and sends it with ERROR_LOAD_AD_TIME_OUT.
     */
    protected void reportLoadTimeout(WindMillAdRequest request, List<ADStrategy> strategies, final String loadId) {
        final List<String> loading = new ArrayList<>();
        for (ADStrategy strategy : strategies) {
            if (strategy.isLoaded()) {
                loading.add(strategy.getName() + "-" + strategy.getPlacement_id());
            }
        }
        AdEventReporter.reportError("load_timeout", request, null, WindMillError.ERROR_LOAD_AD_TIME_OUT.getErrorCode(), "loading " + loading, point -> ((PointEntityWind) point).setLoad_id(loadId));
    }

    protected void reportAdapterLoad(WindMillAdRequest request, WMAdAdapter adapter, final ADStrategy strategy, final String loadId) {
        final String sdkVersion = adapter.getChannelSdkVersion();
        AdEventReporter.report("adapter_load", request, strategy, point -> {
            ((PointEntityWind) point).setLoad_id(loadId);
            ((PointEntityWind) point).setSub_category(sdkVersion);
        });
    }

    /**
     * The point is tagged with the strategy's own sig load id. A "request_result" event clears the
     * strategy's loaded flag first.
     */
    protected void trackAdapterEvent(String event, WindMillAdRequest request, WMAdAdapter adapter, final ADStrategy strategy, WMAdapterError error) {
        AdEventReporter.ReportCallback callback = point -> ((PointEntityWind) point).setLoad_id(strategy.getSig_load_id());
        if ("request_result".equals(event)) {
            strategy.setLoaded(false);
        }
        if (error != null) {
            AdEventReporter.reportError(event, request, strategy, error.getErrorCode(), error.getMessage(), callback);
        } else {
            AdEventReporter.report(event, request, strategy, callback);
        }
    }

    /**
     * sub_category is the play index over the strategy count, e.g. "2/3".
     */
    protected void reportStrategyReady(WindMillAdRequest request, List<ADStrategy> strategies, final ADStrategy strategy, final String loadId) {
        AdEventReporter.report("strategy_ready", request, strategy, point -> {
            ((PointEntityWind) point).setLoad_id(loadId);
            ((PointEntityWind) point).setEcpm(String.valueOf(strategy.getEcpm()));
            ((PointEntityWind) point).setSub_category(strategy.getPlayIndex() + "/" + strategies.size());
        });
    }

    /**
     * The caller's errorCode is sent with the ERROR_AD_NO_FILL message, whatever the code.
     */
    protected void reportNoFill(ADStrategy strategy, final String loadId, WindMillAdRequest request, int errorCode) {
        AdEventReporter.reportError("no_fill", request, strategy, errorCode, WindMillError.ERROR_AD_NO_FILL.getMessage(), point -> ((PointEntityWind) point).setLoad_id(loadId));
    }
}
