/*
 * Loads native ads for one placement by running the strategies that AdLoadController hands back,
 * building an adapter for each strategy and reporting one result to a VideoAdListener. A Handler
 * on the main looper drives two timers: an overall load timeout and a per-strategy channel
 * timeout, which is keyed by the strategy object. Calls run loadAd, then loadAdInternal, then
 * loadNewStrategies; the controller callbacks then start loadStrategy or loadBiddingPrice, and
 * adapters answer through adapterDidLoadNativeAdSuccessAd or adapterDidFailToLoadAd. Shared state
 * (adStatus, loadId, strategies, nativeAdDataMap, failureErrors, biddingListener) ties these steps
 * together, and destroy cancels pending work and tears down every adapter.
 */
package com.velrilio.sdk.adcontrol;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.sdk.common.models.AdStatus;
import com.czhj.sdk.common.utils.AdLifecycleManager;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdAdapter;
import com.velrilio.sdk.base.WMAdNativeConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.strategy.AdConfig;
import com.velrilio.sdk.strategy.AdLoadController;
import com.velrilio.sdk.strategy.ConcurrencyConfig;
import com.velrilio.sdk.helper.AdEventReporter;
import com.velrilio.sdk.helper.AdapterRegistry;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.point.PointEntityWMError;
import com.velrilio.sdk.point.PointEntityWind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * adStatus and concurrencyConfig are assigned here but not declared, so they are inherited from
 * AdBaseManager along with helpers such as createAdapter and the report methods.
 */
public class NativeAdLoader extends AdBaseManager implements WMAdNativeConnector {
    /**
     * Receives each adapter's init outcome; adapterDidInitSuccess and adapterDidInitFail only
     * forward to it.
     */
    public interface InitListener {
        void adapterDidInitSuccessWithStrategy(ADStrategy adStrategy);

        void adapterDidInitFailWithStrategy(ADStrategy adStrategy, WMAdapterError error);
    }

    /**
     * Receives the final load outcome; every call made to it from this class is posted through the
     * main-thread handler.
     */
    public interface VideoAdListener {
        void onVideoAdLoadSuccess(List<WMNativeAdData> nativeAdDataList, String placementId);

        void onVideoAdLoadFail(WindMillError error, String placementId);
    }

    private Context context;
    private InitListener initListener;
    private VideoAdListener videoListener;

    /**
     * Replaced wholesale by onStrategiesReady; its size is the total that adapterDidFailToLoadAd
     * compares failures against to decide no-fill.
     */
    private List<ADStrategy> strategies;

    /**
     * Strategy ID to loaded ad list; cleared at the start of each load and by resetLoadState, so
     * it only holds results from the current load.
     */
    private Map<String, List<WMNativeAdData>> nativeAdDataMap;
    private WindMillAdRequest adRequest;
    private final String placementId;

    /**
     * Keyed by "name-placementId", so a strategy that fails twice (for example a channel timeout
     * followed by a late adapter error) is still counted once.
     */
    private Map<String, WMAdapterError> failureErrors;

    private AdLoadController strategyManager;
    private Handler handler;
    /**
     * Message what codes; channel timeouts also carry the strategy as obj, which lets
     * removeMessages cancel one strategy's timer without touching the others.
     */
    private final int loadTimeoutWhat = 1000;
    private final int channelTimeoutWhat = 2000;

    /**
     * Channel timeout in milliseconds, used when a strategy's own channel_timeout is 0.
     */
    private long defaultChannelTimeout = 15000L;


    /**
     * Regenerated as a UUID for every fresh strategy load; a load that reuses the last strategy
     * keeps the previous value.
     */
    private String loadId = "";

    public NativeAdLoader(Context context, WindMillAdRequest adRequest, InitListener initListener, VideoAdListener videoAdListener) {
        this.context = context;
        this.initListener = initListener;
        this.videoListener = videoAdListener;
        this.strategies = new ArrayList<>();
        this.nativeAdDataMap = new HashMap<>();
        this.failureErrors = new HashMap<>();
        this.adRequest = adRequest;
        this.placementId = adRequest.getPlacementId();
        // Bound to the main looper, so timeouts and every posted adapter load or listener callback
        // run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case loadTimeoutWhat:
                        // Acts only while still loading; a success moves status to Ready and
                        // removes this message, so a late timeout cannot fail a load that already
                        // succeeded.
                        if (adStatus == AdStatus.AdStatusLoading) {
                            // load timeout
                            WMLogUtil.e("loadAd Timeout load id " + loadId);
                            reportLoadError(null, WindMillError.ERROR_LOAD_AD_TIME_OUT.getErrorCode(), WindMillError.ERROR_LOAD_AD_TIME_OUT.getMessage());
                            // load timeout
                            resetLoadState();
                            if (strategyManager != null) {
                                strategyManager.stopLoad();
                            }
                            reportLoadTimeout(NativeAdLoader.this.adRequest, strategies, loadId);
                            if (videoListener != null) {
                                videoListener.onVideoAdLoadFail(WindMillError.ERROR_LOAD_AD_TIME_OUT, NativeAdLoader.this.placementId);
                            }
                        }
                        break;
                    case channelTimeoutWhat:
                        try {
                            // obj is the strategy queued by loadStrategy; the timeout goes through
                            // the normal failure path so it counts toward the no-fill total.
                            if (msg.obj instanceof ADStrategy) {
                                ADStrategy adStrategy = (ADStrategy) (msg.obj);
                                WMAdapterError adapterError = new WMAdapterError(WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                                adapterDidFailToLoadAd(null, adStrategy, adapterError);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Only WindFilterKeepGoing starts a load; every other filter result posts a failure without
     * changing adStatus or arming a timeout, and an unmatched result does nothing, leaving the
     * listener uncalled.
     */
    public void loadAd(WindMillAdRequest adRequest) {
        FilterResult filterRet = checkLoadFilters(adRequest);
        switch (filterRet) {
            case WindFilterKeepGoing:
                WMLogUtil.i("WindFilterKeepGoing");
                loadAdInternal(adRequest, false);
                break;
            case WindFilterInit:
                WMLogUtil.e("WindFilterInit");
                notifyLoadFailSafe(WindMillError.ERROR_NOT_INIT);
                break;
            case WindFilterParameter:
                WMLogUtil.e("WindFilterParameter");
                notifyLoadFailSafe(WindMillError.ERROR_PLACEMENT_ID_IS_EMPTY);
                break;
            case WindFilterAdCount:
                WMLogUtil.e("WindFilterAdCount");
                notifyLoadFailSafe(WindMillError.ERROR_AD_COUNT_IS_EMPTY);
                break;
            case WindFilterGdpr:
                WMLogUtil.e("WindFilterGdpr");
                notifyLoadFailSafe(WindMillError.ERROR_GDPR_DENIED);
                break;
            case WindFilterLoadingBreak:
                WMLogUtil.e("WindFilterLoadingBreak");
                notifyLoadFailSafe(WindMillError.ERROR_AD_LOAD_FAIL_LOADING);
                break;
            case WindFilterLoadInterval:
                WMLogUtil.e("WindFilterLoadInterval");
                notifyLoadFailSafe(WindMillError.ERROR_AD_LOAD_FAIL_INTERVAL);
                break;
            default:
                break;
        }

    }

    /**
     * Marks the loader as loading before anything else, then arms the overall timeout that
     * AdConfig gives for this placement. withLastStrategy true replays the controller's previous
     * strategies and keeps the old loadId instead of fetching new ones.
     */
    public void loadAdInternal(WindMillAdRequest adRequest, boolean withLastStrategy) {
        this.adStatus = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(adRequest.getUserId());
        long loadAdTimeout = AdConfig.getInstance().getLoadTimeout(adRequest.getPlacementId());

        // The timer starts before any strategy work, so a controller that never calls back still
        // ends in ERROR_LOAD_AD_TIME_OUT.
        handler.sendMessageDelayed(Message.obtain(handler, loadTimeoutWhat), loadAdTimeout);
        failureErrors.clear();
        nativeAdDataMap.clear();
        if (!withLastStrategy) {
            WMLogUtil.i(WMLogUtil.TAG, "load ad not use lastStrategy loadId " + loadId);
            // Until onStrategiesReady supplies a new list, strategies is empty, so the failure
            // count cannot reach its target during that window.
            strategies.clear();
            loadNewStrategies();
        } else {
            WMLogUtil.i(WMLogUtil.TAG, "load ad use lastStrategy loadId " + loadId);
            useLastStrategy();
        }
    }


    /**
     * Needs a controller left by an earlier fresh load. Without one, it commits an error point
     * with adtype "5" and fails; notifyLoadFail also cancels the timeout just armed.
     */
    protected void useLastStrategy() {
        if (strategyManager != null) {
            strategyManager.loadWithLastStrategy();
        } else {
            PointEntityWMError pointEntityWMError = PointEntityWMError.WindError("error", WindMillError.ERROR_AD_REQUEST.getErrorCode(), "useLastStrategy and mStrategyManager is null");
            pointEntityWMError.setAdtype(String.valueOf(5));
            pointEntityWMError.commit();
            // The message is written onto the shared ERROR_AD_REQUEST value before that value goes
            // to the listener.
            WindMillError.ERROR_AD_REQUEST.setMessage("useLastStrategy and mStrategyManager is null");
            notifyLoadFail(WindMillError.ERROR_AD_REQUEST);
        }
    }


    /**
     * Each fresh load gets a new UUID loadId that is stamped on the request before the request is
     * reported. The controller is created on the first call only and reused afterward, so its
     * callbacks always point at this loader.
     */
    private void loadNewStrategies() {
        loadId = UUID.randomUUID().toString();
        adRequest.setLoadId(loadId);
        reportLoadRequest(adRequest);

        if (strategyManager == null) {
            strategyManager = new AdLoadController(new AdLoadController.AdLoadCallback() {
                @Override
                public void onStrategiesReady(List<ADStrategy> order, ConcurrencyConfig concurrencyConfig) {
                    if (biddingListener != null) {
                        biddingListener = null;
                    }
                    NativeAdLoader.this.strategies = order;
                    NativeAdLoader.this.concurrencyConfig = concurrencyConfig;
                }

                @Override
                public void onLoadStrategyError(final WindMillError error, String placementId) {
                    if (biddingListener != null) {
                        biddingListener = null;
                    }
                    resetLoadState();
                    notifyLoadFail(error);
                }

                @Override
                public void onLoadPassFilter(ADStrategy strategy) {
                    WMLogUtil.i(WMLogUtil.TAG, "---------adapterLoadPassFilter-------" + strategy.getName());
                    loadStrategy(strategy);
                }

                @Override
                public void onFrequencyFiltered(ADStrategy strategy) {
                    adapterDidFailToLoadAd(null, strategy,
                            new WMAdapterError(WindMillError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode(), WindMillError.ERROR_AD_LOAD_FRE_FILTER.getMessage()));
                }

                @Override
                public void onLoadBiddingPrice(ADStrategy strategy, AdLoadController.BiddingCallback biddingCallback) {
                    biddingListener = biddingCallback;
                    loadBiddingPrice(strategy);

                }

                @Override
                public Map<String, String> onInitAndBidding(ADStrategy strategy) {
                    return getBiddingParams(strategy);
                }


                @Override
                public void onNotifyBiddingResult(ADStrategy strategy, int priceCp) {
                    try {
                        WMLogUtil.i("notifyBiddingResult: " + strategy.getName());
                        String adapterClass = AdapterRegistry.getAdapterClassName(strategy);
                        if (TextUtils.isEmpty(adapterClass)) {
                            return;
                        }
                        WMAdAdapter adapter = createAdapter(adRequest, strategy, adapterClass, NativeAdLoader.this);
                        if (adapter != null && adapter.isInit()) {
                            adapter.notifyBiddingResult(false, strategy, priceCp);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

            });
        }
        // The 5 passed here matches the adtype that useLastStrategy writes on its error point.
        strategyManager.load(adRequest, 5);
    }


    /**
     * Does not cancel handler messages; callers that need the timers stopped remove them
     * separately.
     */
    protected void resetLoadState() {
        adStatus = AdStatus.AdStatusNone;
        nativeAdDataMap.clear();
        for (ADStrategy adStrategy : strategies) {
            adStrategy.resetReady();
        }
    }


    /**
     * Returns null when the strategy has no adapter class, the adapter is missing or not
     * initialized, or an exception is thrown. Options are created if absent, and the current
     * loadId is stamped on both the request and the strategy before bidding; the Activity is
     * passed only when the context is one.
     */
    public Map<String, String> getBiddingParams(ADStrategy strategy) {
        try {
            WMLogUtil.i("adapterInitAndBidding: " + strategy.getName());
            String adapterClass = AdapterRegistry.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterClass)) {
                return null;
            }
            WMAdAdapter adapter = createAdapter(adRequest, strategy, adapterClass, NativeAdLoader.this);
            if (adapter != null && adapter.isInit()) {
                if (adRequest.getOptions() == null) {
                    HashMap<String, Object> options = new HashMap<>();
                    adRequest.setOptions(options);
                }
                adRequest.setLoadId(loadId);
                strategy.setSig_load_id(loadId);
                if (context != null && context instanceof Activity) {
                    return adapter.loadBidding((Activity) context, adRequest, strategy);
                } else {
                    return adapter.loadBidding(null, adRequest, strategy);
                }


            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }


    /**
     * Non-null only during a bidding phase; it marks that phase and receives price and failure
     * results.
     */
    private AdLoadController.BiddingCallback biddingListener;


    /**
     * Every path that cannot start the adapter reports onBiddingFail, if a listener is set, rather
     * than the load listener. A usable adapter is registered for lifecycle events and loaded with
     * the final flag true.
     */
    public void loadBiddingPrice(final ADStrategy strategy) {
        try {

            WMLogUtil.i("adapterLoadBiddingPrice: " + strategy.getName());
            String adapterClassName = AdapterRegistry.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                if (biddingListener != null) {
                    biddingListener.onBiddingFail(strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
                return;
            }
            final WMAdAdapter adapter = createAdapter(adRequest, strategy, adapterClassName, NativeAdLoader.this);
            if (adapter != null && adapter.isInit()) {
                reportLoadStart(strategy);

                if (adRequest.getOptions() == null) {
                    HashMap<String, Object> options = new HashMap<>();
                    adRequest.setOptions(options);
                }
                adRequest.setLoadId(loadId);
                strategy.setSig_load_id(loadId);
                strategy.addOptions(adRequest.getOptions());
                AdLifecycleManager.getInstance().addLifecycleListener(adapter);
                // Posted so that the adapter load runs on the main thread after this call returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null && context instanceof Activity) {
                            adapter.loadAd((Activity) context, null, adRequest, strategy, true);
                        } else {
                            adapter.loadAd(null, null, adRequest, strategy, true);
                        }

                    }
                });
            } else {
                if (biddingListener != null) {
                    biddingListener.onBiddingFail(strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
            }
        } catch (Throwable throwable) {
            if (biddingListener != null) {
                biddingListener.onBiddingFail(strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), throwable.getMessage()));
            }
        }


    }

    /**
     * Besides loadId and concurrency settings, adds privacy flags inverted from PrivacyConfig:
     * is_minor is "0" for adults and is_unpersonalized is "0" when personalized ads are on.
     */
    private void reportLoadStart(final ADStrategy strategy) {
        AdEventReporter.report("load", adRequest, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object entityWind) {
                if (entityWind instanceof PointEntityWind) {
                    ((PointEntityWind) entityWind).setLoad_id(loadId);
                    ((PointEntityWind) entityWind).setIs_out_sdk("1");
                    if (concurrencyConfig != null) {
                        ((PointEntityWind) entityWind).setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        ((PointEntityWind) entityWind).setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));

                    }
                    Map<String, String> options = new HashMap<>();
                    options.put("is_minor", PrivacyConfig.getInstance().isAdult() ? "0" : "1");
                    options.put("is_unpersonalized", PrivacyConfig.getInstance().isPersonalizedAdvertisingOn() ? "0" : "1");
                    ((PointEntityWind) entityWind).setOptions(options);
                }
            }
        });
    }

    /**
     * Always returns false; the outcome arrives later through the connector callbacks. The
     * strategy is marked loaded first, then rejected through adapterDidFailToLoadAd if it has no
     * adapter class, no adapter, or an adapter version below the channel minimum.
     */
    public boolean loadStrategy(ADStrategy strategy) {
        try {

            strategy.setLoaded(true);
            String adapterClass = AdapterRegistry.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterClass)) {
                adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }
            final WMAdAdapter adapter = createAdapter(adRequest, strategy, adapterClass, NativeAdLoader.this);
            if (adapter != null) {
                if (adapter.getAdapterVersion() < AdapterRegistry.getMinAdapterVersion(strategy.getChannel_id())) {
                    adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_VERSION_ERROR.getErrorCode(), WindMillError.ERROR_AD_ADAPTER_VERSION_ERROR.getMessage()));
                    return false;
                }
                reportLoadStart(strategy);

                reportAdapterLoad(adRequest, adapter, strategy, loadId);
                trackAdapterEvent("request", adRequest, adapter, strategy, null);
                // An adapter that already won bidding for a header-bidding strategy (hb nonzero)
                // is reused, and its held ads go straight to the success path without a new
                // request.
                if (adapter.isBiddingSuccess() && strategy.getHb() != 0) {
                    WMLogUtil.i("Load复用已经Bidding成功的的adapter:" + strategy.getName() + ":" + strategy.getPlacement_id());
                    adapterDidLoadNativeAdSuccessAd(adapter, strategy, adapter.getNativeAdDataList());
                } else {
                    // Any earlier timer for this same strategy is dropped first, so a reload
                    // cannot fire two channel timeouts.
                    handler.removeMessages(channelTimeoutWhat, strategy);
                    Message timeoutMsg = Message.obtain(handler, channelTimeoutWhat, strategy);
                    if (strategy.getChannel_timeout() != 0) {
                        // channel_timeout is in seconds: a value of 3 schedules the timeout after
                        // 3000 ms, and 0 falls back to 15000 ms.
                        handler.sendMessageDelayed(timeoutMsg, strategy.getChannel_timeout() * 1000);
                    } else {
                        handler.sendMessageDelayed(timeoutMsg, defaultChannelTimeout);
                    }
                    if (adapter.isInit()) {

                        if (adRequest.getOptions() == null) {
                            HashMap<String, Object> options = new HashMap<>();
                            adRequest.setOptions(options);
                        }
                        adRequest.setLoadId(loadId);
                        strategy.setSig_load_id(loadId);
                        strategy.addOptions(adRequest.getOptions());
                        AdLifecycleManager.getInstance().addLifecycleListener(adapter);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null && context instanceof Activity) {
                                    adapter.loadAd((Activity) context, null, adRequest, strategy, false);
                                } else {
                                    adapter.loadAd(null, null, adRequest, strategy, false);
                                }
                            }
                        });
                    } else {
                        // An adapter that is not initialized has its strategy ID passed to
                        // clearAdapter, then fails with ERROR_INIT_FAIL; the channel timer armed
                        // above is removed by that failure path.
                        clearAdapter(strategy.getADStrategyID());
                        adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_INIT_FAIL.getErrorCode(), WindMillError.ERROR_INIT_FAIL.getMessage()));
                    }
                }
            } else {
                adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
        } catch (Throwable throwable) {
            adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), throwable.getMessage()));
        }
        return false;
    }

    /**
     * Error points carry the strategy's own sig_load_id when a strategy is given; the overall
     * timeout passes null and so uses the loader's current loadId.
     */
    private void reportLoadError(final ADStrategy strategy, final int error_code, final String error_msg) {
        AdEventReporter.reportError("error", adRequest, strategy, error_code, error_msg, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object entityWind) {
                if (entityWind instanceof PointEntityWind) {
                    if (strategy != null) {
                        ((PointEntityWind) entityWind).setLoad_id(strategy.getSig_load_id());
                    } else {
                        ((PointEntityWind) entityWind).setLoad_id(loadId);
                    }
                }
            }
        });
    }


    /**
     * Only meaningful during bidding; with no biddingListener the price is logged and dropped.
     */
    @Override
    public void adapterDidLoadBiddingPriceSuccess(final WMAdAdapter adapter, ADStrategy strategy, int priceCent) {
        WMLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + priceCent + "]");
        if (biddingListener != null) {
            biddingListener.onBiddingSuccess(strategy, priceCent);
        }

    }

    @Override
    public void adapterDidLoadNativeAdSuccessAd(WMAdAdapter adapter, final ADStrategy strategy, final List nativeAdDataList) {
        WMLogUtil.i("adapterDidLoadNativeAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + biddingListener);
        trackAdapterEvent("request_result", adRequest, adapter, strategy, null);
        if (biddingListener != null) {
            return;
        }
        // Cancels this strategy's channel timer so it cannot later count a failure for a strategy
        // that answered.
        handler.removeMessages(channelTimeoutWhat, strategy);
        if (nativeAdDataList == null || nativeAdDataList.size() <= 0) {
            adapterDidFailToLoadAd(adapter, strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), "adapterDidLoadNativeAdSuccessAd but nativeADDataList size is null"));
            return;
        }
        AdEventReporter.report("ready", adRequest, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object entityWind) {
                if (entityWind instanceof PointEntityWind) {
                    ((PointEntityWind) entityWind).setLoad_id(strategy.getSig_load_id());
                    ((PointEntityWind) entityWind).setAd_cnt(String.valueOf(nativeAdDataList.size()));
                    if (concurrencyConfig != null) {
                        ((PointEntityWind) entityWind).setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        ((PointEntityWind) entityWind).setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));

                    }
                }
            }
        });
        reportStrategyReady(adRequest, strategies, strategy, loadId);
        if (adapter != null) {
            strategy.setReady(adapter.getAdapterReadyTime());
        }
        // Stopping here, ahead of the status checks, also halts the controller when a success
        // arrives after a timeout has already reset the state.
        if (this.strategyManager != null) {
            this.strategyManager.stopLoad();
        }
        if (this.nativeAdDataMap != null) {
            nativeAdDataMap.put(strategy.getADStrategyID(), nativeAdDataList);
        }
        if (this.adStatus == AdStatus.AdStatusReady) {
            WMLogUtil.d("has send notify nativeAd load success, don't do again");
            return;
        }
        if (this.adStatus != AdStatus.AdStatusLoading) {
            WMLogUtil.d("not do nativeAd load ad");
            return;
        }
        this.adStatus = AdStatus.AdStatusReady;
        // Removes the overall timeout so it cannot report ERROR_LOAD_AD_TIME_OUT after a success.
        handler.removeMessages(loadTimeoutWhat);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoListener != null) {
                    videoListener.onVideoAdLoadSuccess(nativeAdDataList, placementId);
                }
            }
        });
    }


    /**
     * Returns the list of the first strategy in strategy order that has a stored result, not the
     * first result to arrive. With strategies [A, B], if B loads first and A loads later, the
     * listener got B's list but this returns A's. Returns null when nothing is stored.
     */
    public List<WMNativeAdData> getNativeAdDataList() {

        if (null != strategies) {
            for (int i = 0; i < strategies.size(); i++) {
                ADStrategy strategy = strategies.get(i);
                if (null != nativeAdDataMap && nativeAdDataMap.containsKey(strategy.getADStrategyID())) {
                    return nativeAdDataMap.get(strategy.getADStrategyID());
                }
            }
        }

        return null;
    }


    @Override
    public void adapterDidFailToLoadAd(WMAdAdapter adapter, ADStrategy strategy, WMAdapterError error) {
        WMLogUtil.e("adapterDidFailToLoadAd() called with: strategy = [" + strategy.getName() + "], error = [" + error + "]");


        reportLoadError(strategy, error.getErrorCode(), error.getMessage());

        if (this.biddingListener != null) {
            biddingListener.onBiddingFail(strategy, error);
            return;
        }

        trackAdapterEvent("request_result", adRequest, adapter, strategy, error);
        handler.removeMessages(channelTimeoutWhat, strategy);
        failureErrors.put(strategy.getName() + "-" + strategy.getPlacement_id(), error);
        if (this.strategyManager != null) {
            this.strategyManager.notifyStrategyFailed(strategy);
        }
        if ((this.failureErrors.keySet().size() == strategies.size()) && adStatus == AdStatus.AdStatusLoading) {
            resetLoadState();
            // Called without an object, so this removes every strategy's remaining channel timer
            // at once.
            handler.removeMessages(channelTimeoutWhat);
            handler.removeMessages(loadTimeoutWhat);
            // The combined failure JSON is built before failureErrors is cleared, so it becomes
            // the no-fill message.
            WindMillError.ERROR_AD_NO_FILL.setMessage(serializeFailures());
            failureErrors.clear();
            reportNoFill(strategy, loadId, adRequest, WindMillError.ERROR_AD_NO_FILL.getErrorCode());
            notifyLoadFail(WindMillError.ERROR_AD_NO_FILL);
        }

    }


    /**
     * Used once a load is under way: it cancels the overall timeout before posting, so the
     * listener gets exactly one failure from this path.
     */
    private void notifyLoadFail(final WindMillError error) {
        handler.removeMessages(loadTimeoutWhat);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoListener != null) {
                    videoListener.onVideoAdLoadFail(error, placementId);
                }
            }
        });
    }

    /**
     * Used for filter rejections before any load starts; it leaves adStatus and the timers
     * untouched.
     */
    private void notifyLoadFailSafe(final WindMillError error) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoListener != null) {
                        videoListener.onVideoAdLoadFail(error, placementId);
                    }
                }
            });
        }

    }

    /**
     * Produces a JSON array of single-entry maps such as [{"A-p1": "<error text>"}], ordered by
     * HashMap iteration rather than by the order the failures happened.
     */
    private String serializeFailures() {
        List<Map<String, String>> error = new ArrayList<>();
        for (String id : this.failureErrors.keySet()) {
            Map<String, String> s = new HashMap<>();
            s.put(id, this.failureErrors.get(id).toString());
            error.add(s);
        }
        return JSONSerializer.Serialize(error);
    }

    /**
     * Forwards init success only; load state is unaffected.
     */
    @Override
    public void adapterDidInitSuccess(WMAdAdapter adapter, ADStrategy adStrategy) {
        if (this.initListener != null) {
            this.initListener.adapterDidInitSuccessWithStrategy(adStrategy);
        }
    }

    /**
     * Forwards init failure only; load failures arrive separately through adapterDidFailToLoadAd.
     */
    @Override
    public void adapterDidInitFail(WMAdAdapter adapter, ADStrategy adStrategy, WMAdapterError error) {
        if (this.initListener != null) {
            this.initListener.adapterDidInitFailWithStrategy(adStrategy, error);
        }
    }


    /**
     * Removing callbacks and messages with a null token drops both timers and any posted adapter
     * loads or listener notifications. Each strategy's adapter is unregistered from lifecycle
     * events and destroyed, and the listeners are nulled so any later posted callback reaches
     * nobody.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (strategies != null) {
            for (final ADStrategy adStrategy : strategies) {
                final WMAdAdapter adAdapter = getAdapter(adStrategy);
                if (adAdapter != null) {
                    WMLogUtil.i(WMLogUtil.TAG, "controller destroy adAdapter " + adAdapter.getClass().getSimpleName());
                    AdLifecycleManager.getInstance().removeLifecycleListener(adAdapter);
                    adAdapter.destroy();
                }
            }
        }
        videoListener = null;
        initListener = null;
        releaseResources();
    }



    @Override
    public void adapterDidShowLangPageAd(WMAdAdapter adapter, final ADStrategy strategy, final String offerId) {
        WMLogUtil.i(WMLogUtil.TAG, "adapterDidShowLangPageAd() called with: strategy = [" + strategy.getName() + "]");
        AdEventReporter.report("landing_page_show", adRequest, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object entityWind) {
                if (entityWind instanceof PointEntityWind) {
                    ((PointEntityWind) entityWind).setLoad_id(strategy.getSig_load_id());
                    ((PointEntityWind) entityWind).setOffer_id(offerId);
                }
            }
        });
    }


    @Override
    public void adapterDidAdClick(WMAdAdapter adapter, final ADStrategy strategy, final String offerId) {
        trackAdapterEvent("click", adRequest, adapter, strategy, null);
        AdEventReporter.report("click", adRequest, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object entityWind) {
                if (entityWind instanceof PointEntityWind) {
                    ((PointEntityWind) entityWind).setLoad_id(strategy.getSig_load_id());
                    ((PointEntityWind) entityWind).setOffer_id(offerId);
                }
            }
        });
    }


    @Override
    public void adapterDidStartPlayingAd(WMAdAdapter adapter, final ADStrategy strategy, final String offerId) {
        trackAdapterEvent("impression", adRequest, adapter, strategy, null);
        AdEventReporter.report("start", adRequest, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object entityWind) {
                if (entityWind instanceof PointEntityWind) {
                    ((PointEntityWind) entityWind).setLoad_id(strategy.getSig_load_id());
                    ((PointEntityWind) entityWind).setEcpm(String.valueOf(strategy.getEcpm()));
                    ((PointEntityWind) entityWind).setSub_category(String.valueOf(strategy.getPlayIndex()));
                    ((PointEntityWind) entityWind).setOffer_id(offerId);
                    if (concurrencyConfig != null) {
                        ((PointEntityWind) entityWind).setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        ((PointEntityWind) entityWind).setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));

                    }
                }
            }
        });

    }


    @Override
    public void adapterDidFailToPlayingAd(WMAdAdapter adapter, final ADStrategy strategy, WMAdapterError error) {
        try {
            WMLogUtil.d(WMLogUtil.TAG, "adapterDidFailToPlayingAd() called with: strategy = [" + strategy.getName() + "] " + error.toString());
            Map<String, WMAdapterError> errorMap = new HashMap<>();
            errorMap.put(strategy.getName(), error);
            WindMillError.ERROR_AD_PLAY.setMessage(JSONSerializer.Serialize(errorMap));
            reportLoadError(strategy, error.getErrorCode(), error.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
