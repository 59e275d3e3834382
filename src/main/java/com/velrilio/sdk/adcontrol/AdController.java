/*
 * Drives one banner-style ad placement through loading, periodic refresh and display. loadAd runs
 * the base-class filters, and startLoad arms an overall timeout and clears per-round state.
 * loadStrategies then hands the request to an AdLoadController, whose callbacks come back into
 * initAndBidding, loadBiddingPrice and initAndLoad. Adapters answer through the WMAdConnector
 * methods: the first success while loading moves adStatus to ready and is delivered on the main
 * thread, and failures pile up until every strategy has failed, which gives a no-fill error. All
 * timers are messages on one main-looper Handler, so a result cancels its timeout by removing the
 * message, and while biddingCallback is set adapter results go to the loader instead of finishing
 * the load.
 */
package com.velrilio.sdk.adcontrol;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.sdk.common.models.AdStatus;
import com.czhj.sdk.common.utils.AdLifecycleManager;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdAdapter;
import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.helper.AdEventReporter;
import com.velrilio.sdk.helper.AdapterRegistry;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.models.FreEntity;
import com.velrilio.sdk.point.PointEntityWind;
import com.velrilio.sdk.strategy.AdConfig;
import com.velrilio.sdk.strategy.AdLoadController;
import com.velrilio.sdk.strategy.ConcurrencyConfig;
import com.velrilio.sdk.strategy.FrequencyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdController extends AdBaseManager implements WMAdConnector {
    /**
     * Message codes for the shared handler. handleMessage dispatches on them, and removeMessages
     * uses them to cancel a pending whole-load timeout, per-channel timeout or refresh tick.
     */
    private final int MSG_LOAD_TIMEOUT = 1000;
    private final int MSG_CHANNEL_TIMEOUT = 2000;
    private final int MSG_REFRESH = 3000;
    /**
     * Per-channel timeout in milliseconds, used by initAndLoad only when a strategy's
     * channel_timeout is 0. A nonzero channel_timeout is in seconds and is multiplied by 1000
     * instead.
     */
    private long defaultChannelTimeout = 15000;
    /**
     * Id of the current load round, set to a fresh random UUID by every loadStrategies call,
     * refreshes included. It is stamped onto the request, each strategy's sig load id and the
     * report points, so events of one round can be matched.
     */
    private String loadId = "";
    /**
     * Strategies of the current round, replaced wholesale by onStrategiesReady. Its size is what
     * adapterDidFailToLoadAd compares the failure count against to decide no-fill.
     */
    private List<ADStrategy> strategies = new ArrayList<>();
    /**
     * Strategies that produced an ad in the current round, keyed by strategy ID. hasReadyAd
     * accepts only strategies found here.
     */
    private Map<String, ADStrategy> readyStrategies = new HashMap<>();
    /**
     * Failures of the current round, keyed by "name-placement id". A strategy that fails twice,
     * for example by channel timeout and then a late adapter error, still counts once toward
     * no-fill.
     */
    private Map<String, WMAdapterError> failures = new HashMap<>();
    private Activity activity;
    private AdListener listener;
    private WindMillAdRequest adRequest;
    private String placementId;

    /**
     * Set when a refresh tick arrives but the RefreshCallback forbids refreshing. No further tick
     * is scheduled in that case, so refreshing stays paused until onVisibilityChanged sees the
     * view become visible.
     */
    private boolean refreshPending = false;
    private RefreshCallback refreshCallback;

    /**
     * Created once on the first load and reused afterwards. Its anonymous callback calls back into
     * this controller's current fields.
     */
    private AdLoadController strategyLoader;
    /**
     * Non-null only from onLoadBiddingPrice until onStrategiesReady or onLoadStrategyError clears
     * it. While set, adapter success is swallowed and adapter failure is forwarded to it instead
     * of counting toward no-fill.
     */
    private AdLoadController.BiddingCallback biddingCallback;
    /**
     * Milliseconds between automatic refreshes. A value of 0 or below disables refresh;
     * onStrategiesReady sets it to -1 or to at least 30000.
     */
    private long refreshInterval = -1;

    /**
     * Bound to the main looper, so timeouts, refresh ticks and every posted listener call run on
     * the main thread.
     */
    private Handler handler;

    /**
     * Every call on this listener is made from the main looper, either in handleMessage or in a
     * posted Runnable. The auto-refresh variants are used instead of onAdLoadSuccess and
     * onAdLoadError when the current request is flagged as a refresh.
     */
    public interface AdListener {
        void onAdLoadSuccess(View view, String placementid);

        void onAdAutoRefreshed(AdInfo adInfo, View view);

        void onAdLoadError(WindMillError error, String placementid);

        void onAdAutoRefreshFail(WindMillError error, String placementid);

        void onAdShown(AdInfo adInfo);

        void onAdClicked(AdInfo adInfo);

        void onAdClosed(AdInfo adInfo);

    }

    /**
     * isCanRefresh gates each refresh tick. checkVisibleStart is called once a non-refresh load
     * has delivered its view.
     */
    public interface RefreshCallback {
        boolean isCanRefresh();

        void checkVisibleStart();
    }

    /**
     * Only stores the collaborators and builds the handler; nothing is loaded until loadAd is
     * called.
     */
    public AdController(final Activity activity, WindMillAdRequest adRequest, AdListener listener, RefreshCallback refreshCallback) {
        this.activity = activity;
        this.listener = listener;
        this.refreshCallback = refreshCallback;
        this.adRequest = adRequest;
        this.placementId = adRequest.getPlacementId();

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_TIMEOUT:
                        // Acts only while the round is still loading. Success and no-fill remove
                        // this message, and this status check also turns a timeout that is already
                        // being dispatched into a no-op.
                        if (adStatus == AdStatus.AdStatusLoading) {
                            WMLogUtil.e("loadAd Timeout load id " + loadId);
                            reportErrorEvent(null, WindMillError.ERROR_LOAD_AD_TIME_OUT.getErrorCode(), WindMillError.ERROR_LOAD_AD_TIME_OUT.getMessage());
                            // Stopping the loader keeps it from starting further strategies after
                            // the round has been given up.
                            if (strategyLoader != null) {
                                strategyLoader.stopLoad();
                            }
                            reportLoadTimeout(AdController.this.adRequest, strategies, loadId);
                            // resetState runs before the listener is told, so status is none and
                            // ready marks are cleared. This path calls onAdLoadError directly,
                            // even for a refresh request.
                            resetState();
                            if (AdController.this.listener != null) {
                                AdController.this.listener.onAdLoadError(WindMillError.ERROR_LOAD_AD_TIME_OUT, placementId);
                            }
                        }
                        break;
                    case MSG_CHANNEL_TIMEOUT:
                        try {
                            WMLogUtil.e("loadAd channel Timeout load id " + loadId);
                            // obj is the strategy that initAndLoad attached, and the same object
                            // is the token passed to removeMessages. A result for one strategy
                            // therefore cancels only that strategy's timer. The timeout is handled
                            // as an ordinary adapter failure with a null adapter, so it counts
                            // toward no-fill.
                            Object o = msg.obj;
                            if (o instanceof ADStrategy) {
                                ADStrategy adStrategy = (ADStrategy) o;
                                WMAdapterError adError = new WMAdapterError(WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                                adapterDidFailToLoadAd(null, adStrategy, adError);
                            }
                        } catch (Throwable e) {
                            WMLogUtil.e("loadAd strategy name" + e.getMessage());
                        }
                        break;
                    case MSG_REFRESH:
                        WMLogUtil.d("------------mRefreshTask--------" + System.currentTimeMillis());
                        // When refresh is allowed, refreshAd reloads and schedules the next tick
                        // itself. Otherwise only the pending flag is set.
                        if (AdController.this.refreshCallback != null && AdController.this.refreshCallback.isCanRefresh()) {
                            refreshAd();
                        } else {
                            refreshPending = true;
                        }
                        break;
                    default:
                        break;
                }

            }
        };

    }

    /**
     * Called by the hosting view as it shows or hides. It runs a pending refresh, reports an
     * ad_show or ad_hide point keyed by the view's hashCode, and counts an impression for channel
     * 6 when the view appears.
     */
    public void onVisibilityChanged(boolean isVisible, final View view) {
        WMLogUtil.d(isVisible + "--------------visibleChange------------" + view.hashCode() + ":" + view.getTag());
        // refreshAd clears refreshPending, so a pending refresh runs at most once per visibility
        // change.
        if (isVisible) {
            if (refreshPending) {
                refreshAd();
            }
        }

        ADStrategy adStrategy = null;
        try {
            // The success path tags the banner view with its strategy. A tag of another type
            // throws ClassCastException, which is caught here, and a null tag leaves adStrategy
            // null; either way the report goes out without load id or ecpm.
            adStrategy = (ADStrategy) view.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ADStrategy finalAd = adStrategy;
        AdEventReporter.report(isVisible ? "ad_show" : "ad_hide", adRequest, adStrategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) point;
                    pointEntityWind.setOffer_id(String.valueOf(view.hashCode()));
                    if (finalAd != null) {
                        pointEntityWind.setLoad_id(finalAd.getSig_load_id());
                        pointEntityWind.setEcpm(String.valueOf(finalAd.getEcpm()));
                    }

                    if (concurrencyConfig != null) {
                        pointEntityWind.setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        pointEntityWind.setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));
                    }
                }
            }
        });

        // For channel 6, becoming visible is the impression, reported with a null adapter through
        // the same path adapters use.
        if (adStrategy != null && adStrategy.getChannel_id() == 6) {
            if (isVisible) {
                adapterDidStartPlayingAd(null, adStrategy);
            }
        }
    }

    /**
     * True only after onStrategiesReady has received a non-negative refresh time, which makes the
     * interval at least 30000 ms.
     */
    @Override
    public boolean isRefreshEnabled() {
        return refreshInterval > 0;
    }

    public void refreshAd() {
        //不支持刷新功能
        if (refreshInterval <= 0) {
            return;
        }
        WMLogUtil.d("--------------refreshAd------------" + refreshInterval);
        // Flags the request so that its result goes to onAdAutoRefreshed or onAdAutoRefreshFail.
        // The reload passes through loadAd's filters like any other load.
        if (adRequest != null) {
            adRequest.setRefreshRequest(true);
            loadAd(adRequest);
        }
        refreshPending = false;
        // The next tick is re-armed whatever the reload's outcome. Example: with refreshInterval
        // 45000, the next refresh fires 45 s after this call.
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, refreshInterval);
        }

    }


    public void loadAd(final WindMillAdRequest request) {

        // Only WindFilterKeepGoing starts a load; each listed rejection becomes a posted load
        // error. A result not listed in the switch produces neither a load nor an error.
        FilterResult result = checkLoadFilters(request);

        switch (result) {
            case WindFilterKeepGoing:
                WMLogUtil.i("WindFilterKeepGoing");
                startLoad(request);
                break;
            case WindFilterInit:
                WMLogUtil.e("WindFilterInit");
                notifyLoadError(WindMillError.ERROR_NOT_INIT);
                break;
            case WindFilterParameter:
                WMLogUtil.e("WindFilterParameter");
                notifyLoadError(WindMillError.ERROR_PLACEMENT_ID_IS_EMPTY);
                break;
            case WindFilterGdpr:
                WMLogUtil.e("WindFilterGdpr");
                notifyLoadError(WindMillError.ERROR_GDPR_DENIED);
                break;
            case WindFilterLoadingBreak:
                WMLogUtil.e("WindFilterLoadingBreak");
                notifyLoadError(WindMillError.ERROR_AD_LOAD_FAIL_LOADING);
                break;
            case WindFilterLoadInterval:
                WMLogUtil.e("WindFilterLoadInterval");
                notifyLoadError(WindMillError.ERROR_AD_LOAD_FAIL_INTERVAL);
                break;
        }

    }

    public void startLoad(final WindMillAdRequest request) {
        this.adRequest = request;
        this.placementId = request.getPlacementId();
        // Status becomes loading before the timeout is armed, so the timeout's status check
        // passes. The timeout value is treated as milliseconds by sendMessageDelayed.
        adStatus = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(request.getUserId());

        long loadTimeOut = AdConfig.getInstance().getLoadTimeout(request.getPlacementId());
        handler.sendMessageDelayed(Message.obtain(handler, MSG_LOAD_TIMEOUT), loadTimeOut);

        // Clears the previous round's bookkeeping, so its failures cannot add up toward this
        // round's no-fill count.
        failures.clear();
        strategies.clear();
        readyStrategies.clear();

        loadStrategies(request);
    }

    /**
     * Leaves failures and the strategies list itself in place; only status and the per-strategy
     * ready marks are reset.
     */
    protected void resetState() {
        adStatus = AdStatus.AdStatusNone;

        //重置strategy状态
        readyStrategies.clear();
        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                strategy.resetReady();
            }
        }
    }


    /**
     * True only when status is ready and at least one strategy is in readyStrategies, not expired,
     * and reported ready by its adapter. Strategies are checked in list order, and any exception
     * yields false.
     */
    public boolean hasReadyAd() {
        try {
            if (adStatus != AdStatus.AdStatusReady) {
                return false;
            }
            for (ADStrategy adStrategy : strategies) {
                if (readyStrategies.containsValue(adStrategy)) {
                    if (!adStrategy.isExpired()) {
                        WMAdAdapter adapter = getAdapter(adStrategy);
                        if (adapter != null && adapter.isReady(adStrategy)) {
                            WMLogUtil.i(WMLogUtil.TAG, "isReady true " + adStrategy.getName() + " load Id " + loadId);
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the adapter's bidding parameters, or null when no adapter class is registered, the
     * adapter is missing or not initialised, or anything throws. The request gets an empty options
     * map if it had none, and the current loadId is stamped on both request and strategy before
     * bidding.
     */
    public Map<String, String> initAndBidding(ADStrategy strategy) {
        try {
            WMLogUtil.i("adapterInitAndBidding: " + strategy.getName());
            final String adapterName = AdapterRegistry.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterName)) {
                return null;
            }
            // This controller is passed as the connector, so the adapter's callbacks come back to
            // the adapterDid methods below.
            final WMAdAdapter adapter = createAdapter(adRequest, strategy, adapterName, AdController.this);
            if (adapter == null || !adapter.isInit()) {
                return null;
            }
            if (adRequest.getOptions() == null) {
                Map<String, Object> options = new HashMap<>();
                adRequest.setOptions(options);
            }
            adRequest.setLoadId(loadId);
            strategy.setSig_load_id(loadId);
            return adapter.loadBidding(activity, adRequest, strategy);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwarded only while a bidding phase holds a callback; outside bidding the price is logged
     * and dropped.
     */
    @Override
    public void adapterDidLoadBiddingPriceSuccess(WMAdAdapter adapter, ADStrategy strategy, int price) {
        WMLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + price + "]");
        if (biddingCallback != null) {
            biddingCallback.onBiddingSuccess(strategy, price);
        }
    }

    /**
     * Bids by actually loading the ad with the last flag true. The price arrives through
     * adapterDidLoadBiddingPriceSuccess, and a failure through adapterDidFailToLoadAd, which
     * forwards it while biddingCallback is set. Every failure inside this method reports
     * onBiddingFail directly.
     */
    public void loadBiddingPrice(ADStrategy strategy) {
        try {
            WMLogUtil.i("adapterLoadBiddingPrice: " + strategy.getName());
            final String adapterName = AdapterRegistry.getAdapterClassName(strategy);
            if (!TextUtils.isEmpty(adapterName)) {

                final WMAdAdapter adapter = createAdapter(adRequest, strategy, adapterName, AdController.this);
                if (adapter == null || !adapter.isInit()) {
                    if (biddingCallback != null) {
                        biddingCallback.onBiddingFail(strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                    }
                    return;
                }
                reportLoadEvent(strategy);
                if (adRequest.getOptions() == null) {
                    Map<String, Object> options = new HashMap<>();
                    adRequest.setOptions(options);
                }
                adRequest.setLoadId(loadId);
                strategy.setSig_load_id(loadId);
                // The adapter load is posted to the main looper rather than run on the caller's
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadAd(AdController.this.activity, null, AdController.this.adRequest, strategy, true);
                    }
                });
            } else if (biddingCallback != null) {
                biddingCallback.onBiddingFail(strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
        } catch (Throwable e) {
            if (biddingCallback != null) {
                biddingCallback.onBiddingFail(strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
            }
        }
    }

    /**
     * Builds the "load" point for the current round, marked is_out_sdk "1". is_minor is "1" when
     * the user is not adult, and is_unpersonalized is "1" when personalized advertising is off.
     */
    private void reportLoadEvent(final ADStrategy strategy) {
        AdEventReporter.report("load", adRequest, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) point;
                    pointEntityWind.setLoad_id(loadId);
                    pointEntityWind.setIs_out_sdk("1");
                    if (concurrencyConfig != null) {
                        pointEntityWind.setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        pointEntityWind.setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));
                    }

                    Map<String, String> optionsMap = new HashMap<String, String>();
                    optionsMap.put("is_minor", PrivacyConfig.getInstance().isAdult() ? "0" : "1");
                    optionsMap.put("is_unpersonalized",PrivacyConfig.getInstance().isPersonalizedAdvertisingOn() ? "0" : "1");

                    pointEntityWind.setOptions(optionsMap);
                }
            }
        });

    }

    /**
     * Starts one strategy's real load, and always returns false. Every early exit goes through
     * adapterDidFailToLoadAd, so a missing adapter, too old an adapter, failed init or an
     * exception each count toward no-fill.
     */
    public boolean initAndLoad(final ADStrategy strategy) {
        try {
            // The loaded mark is set before any check, so it is set even when the strategy then
            // fails immediately.
            strategy.setLoaded(true);
            WMLogUtil.i("adapterInitAndLoad: " + strategy.getName());
            final String adapterName = AdapterRegistry.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterName)) {
                adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }
            final WMAdAdapter adapter = createAdapter(adRequest, strategy, adapterName, AdController.this);
            if (adapter == null) {
                adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }

            // Rejects adapters older than the minimum registered for the channel id.
            if (adapter.getAdapterVersion() < AdapterRegistry.getMinAdapterVersion(strategy.getChannel_id())) {
                WMLogUtil.e(strategy.getName() + "adapter version is error!");
                adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_VERSION_ERROR.getErrorCode(), WindMillError.ERROR_AD_ADAPTER_VERSION_ERROR.getMessage()));
                return false;
            }

            reportLoadEvent(strategy);
            reportAdapterLoad(adRequest, adapter, strategy, loadId);
            trackAdapterEvent("request", adRequest, adapter, strategy, null);

            // When the strategy's hb is nonzero and the adapter already reports bidding success,
            // the ad fetched during bidding is reused. It is treated as a fresh success at once,
            // with no channel timer armed.
            if (adapter.isBiddingSuccess() && strategy.getHb() != 0) {
                WMLogUtil.i("Load复用已经Bidding成功的的adapter:" + strategy.getName() + ":" + strategy.getPlacement_id());
                adapterDidLoadAdSuccessAd(adapter, strategy);
                return false;
            }
            // Any earlier timer for the same strategy is removed first, so each strategy has at
            // most one. Example: channel_timeout 5 gives 5000 ms, and channel_timeout 0 gives
            // 15000 ms.
            handler.removeMessages(MSG_CHANNEL_TIMEOUT, strategy);
            Message channelMessage = Message.obtain(handler, MSG_CHANNEL_TIMEOUT, strategy);
            if (strategy.getChannel_timeout() != 0) {
                handler.sendMessageDelayed(channelMessage, strategy.getChannel_timeout() * 1000L);
            } else {
                handler.sendMessageDelayed(channelMessage, defaultChannelTimeout);
            }

            //初始化
            if (adapter.isInit()) {
                if (adRequest.getOptions() == null) {
                    Map<String, Object> options = new HashMap<>();
                    adRequest.setOptions(options);
                }
                adRequest.setLoadId(loadId);

                strategy.setSig_load_id(loadId);
                // Only initialised adapters are registered for lifecycle events. The
                // ready-duplicate path and destroy unregister them again before destroying them.
                AdLifecycleManager.getInstance().addLifecycleListener(adapter);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadAd(AdController.this.activity, null, AdController.this.adRequest, strategy, false);
                    }
                });
            } else {
                // The channel timer armed above is still pending here, but adapterDidFailToLoadAd
                // removes it.
                clearAdapter(strategy.getADStrategyID());
                adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_INIT_FAIL.getErrorCode(), WindMillError.ERROR_INIT_FAIL.getMessage()));
            }
        } catch (Throwable e) {
            adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
        }
        return false;
    }


    /**
     * The point's load id comes from the strategy's sig load id when one is set; otherwise,
     * including for a null strategy, it comes from the current round.
     */
    private void reportErrorEvent(final ADStrategy strategy, int errorCode, String errorMsg) {
        AdEventReporter.reportError("error", adRequest, strategy, errorCode, errorMsg, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) point;
                    if (strategy != null && !TextUtils.isEmpty(strategy.getSig_load_id())) {
                        pointEntityWind.setLoad_id(strategy.getSig_load_id());
                    } else {
                        pointEntityWind.setLoad_id(loadId);
                    }

                }
            }
        });

    }
    private void loadStrategies(WindMillAdRequest request) {
        // Each call, refreshes included, starts a new round id before the request is reported and
        // loaded.
        loadId = UUID.randomUUID().toString();
        this.adRequest = request;

        this.adRequest.setLoadId(loadId);

        WMLogUtil.i("internalLoadAd loadStrategies loadId " + loadId);
        reportLoadRequest(request);

        // The callback is built once. All of its methods act on this controller's current fields,
        // not on values captured at creation.
        if (strategyLoader == null) {
            strategyLoader = new AdLoadController(new AdLoadController.AdLoadCallback() {
                @Override
                public Map<String, String> onInitAndBidding(final ADStrategy strategy) {
                    return initAndBidding(strategy);
                }

                @Override
                public void onLoadBiddingPrice(ADStrategy strategy, AdLoadController.BiddingCallback loadBiddingCallback) {
                    // A single field holds the callback, so adapter results are forwarded to
                    // whichever strategy's callback was stored last.
                    biddingCallback = loadBiddingCallback;
                    loadBiddingPrice(strategy);
                }

                @Override
                public void onNotifyBiddingResult(ADStrategy strategy, int price) {
                    try {
                        WMLogUtil.i("notifyBiddingResult: " + strategy.getName());
                        final String adapterName = AdapterRegistry.getAdapterClassName(strategy);
                        if (!TextUtils.isEmpty(adapterName)) {
                            final WMAdAdapter adapter = createAdapter(adRequest, strategy, adapterName, AdController.this);
                            if (adapter != null && adapter.isInit()) {
                                // Tells the adapter the given price with a false flag. Adapters
                                // that are missing or not initialised are skipped silently.
                                adapter.notifyBiddingResult(false, strategy, price);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // A strategy that passed the loader's filters starts its real load here.
                @Override
                public void onLoadPassFilter(ADStrategy strategy) {
                    WMLogUtil.i(WMLogUtil.TAG, "---------adapterLoadPassFilter-------" + strategy.getName());
                    initAndLoad(strategy);

                }

                // A frequency-capped strategy counts as failed, so a round where every strategy is
                // capped still ends in no-fill.
                @Override
                public void onFrequencyFiltered(final ADStrategy strategy) {
                    adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode(), WindMillError.ERROR_AD_LOAD_FRE_FILTER.getMessage()));
                }

                @Override
                public void onStrategiesReady(List<ADStrategy> result, ConcurrencyConfig config) {
                    // Strategy resolution ends the bidding phase, so later adapter results
                    // complete the load normally.
                    if (biddingCallback != null) {
                        biddingCallback = null;
                    }

                    // The interval is in seconds and converted to milliseconds.
                    strategies = result;
                    concurrencyConfig = config;
                    // refresh time is given in seconds; values up to 30 fall back to 30 seconds
                    if (concurrencyConfig.refreshTime < 0) {
                        refreshInterval = -1;
                        handler.removeMessages(MSG_REFRESH);
                    } else if (concurrencyConfig.refreshTime > 30) {
                        // The timer is rescheduled only when refresh was already on with a
                        // different period. Example: interval 45000 and refreshTime 60 cancels the
                        // tick and re-arms it at 60000. First-time enabling relies on the success
                        // path to arm the timer.
                        if (refreshInterval != -1 && refreshInterval != concurrencyConfig.refreshTime * 1000L) {
                            handler.removeMessages(MSG_REFRESH);
                            handler.sendEmptyMessageDelayed(MSG_REFRESH, concurrencyConfig.refreshTime * 1000L);
                        }
                        refreshInterval = concurrencyConfig.refreshTime * 1000L;
                    } else {
                        refreshInterval = 30 * 1000;
                    }
                }

                @Override
                public void onLoadStrategyError(WindMillError windMillError, String msg) {
                    if (biddingCallback != null) {
                        biddingCallback = null;
                    }
                    // resetState leaves status none before the error is posted.
                    resetState();
                    notifyLoadError(windMillError);
                }
            });
        }
        // Starts resolution for the request's ad type; the results arrive through the callback
        // above.
        strategyLoader.load(adRequest, adRequest.getAdType());
    }

    private void notifyLoadError(final WindMillError error) {
        if (handler != null) {
            // Removing the load timeout first keeps an error from being followed by a second,
            // timeout error.
            handler.removeMessages(MSG_LOAD_TIMEOUT);
            handler.post(new Runnable() {
                             @Override
                             public void run() {
                                 if (listener != null) {
                                     // The request's refresh flag decides whether the error is
                                     // reported as a failed refresh or a failed load.
                                     if (adRequest != null && adRequest.isRefreshRequest()) {
                                         listener.onAdAutoRefreshFail(error, placementId);
                                     } else {
                                         listener.onAdLoadError(error, placementId);
                                     }
                                 }
                             }
                         }

            );

        }
    }

    /**
     * Turns the failures into a JSON list of one-entry maps, each from a "name-placement id" key
     * to that error's toString. Example: two failures give a two-element list whose keys are their
     * two strategy keys.
     */
    private String serializeFailures() {
        List<Map<String, Object>> arrayList = new ArrayList<>();
        for (String key : failures.keySet()) {
            Map<String, Object> errorMap = new HashMap<>();
            WMAdapterError adapterError = failures.get(key);
            errorMap.put(key, adapterError.toString());
            arrayList.add(errorMap);
        }
        return JSONSerializer.Serialize(arrayList);
    }

    /**
     * Init success is only logged; loading continues in initAndLoad.
     */
    @Override
    public void adapterDidInitSuccess(WMAdAdapter adapter, ADStrategy strategy) {
        WMLogUtil.i(WMLogUtil.TAG, "adapterDidInitSuccessWithStrategy() called with: strategy = [" + strategy.getName() + "]");
    }

    /**
     * Init failure is only logged here; initAndLoad turns an uninitialised adapter into a load
     * failure itself.
     */
    @Override
    public void adapterDidInitFail(WMAdAdapter adapter, ADStrategy strategy, WMAdapterError error) {
        WMLogUtil.e(WMLogUtil.TAG, "adapterDidInitFailWithStrategy() called with: strategy = [" + strategy.getName() + "], error = [" + error + "]");
    }

    /**
     * Handles an adapter's successful fill. The first success while loading moves the round to
     * ready and posts the view to the listener. A success after ready destroys that adapter, and
     * any other status leaves the result unused.
     */
    @Override
    public void adapterDidLoadAdSuccessAd(final WMAdAdapter adapter, final ADStrategy strategy) {
        WMLogUtil.i("adapterDidLoadAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + biddingCallback);
        trackAdapterEvent("request_result", adRequest, adapter, strategy, null);
        // During bidding a fill only means the bid was fetched; the result is tracked but not used
        // for the load.
        if (biddingCallback != null) {
            return;
        }
        // Only this strategy's channel timer is cancelled; other strategies keep theirs.
        handler.removeMessages(MSG_CHANNEL_TIMEOUT, strategy);
        // Channel 4 is exempt from the view check. Every other channel must supply a banner view,
        // or the success becomes a failure.
        if (strategy.getChannel_id() != 4 && (adapter == null || adapter.getBannerView() == null)) {
            adapterDidFailToLoadAd(adapter, strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), "adapterDidLoadAdSuccessAd but adapter getBannerView is null"));
            return;
        }
        strategy.setReady(adapter.getAdapterReadyTime());
        AdEventReporter.report("ready", adRequest, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) point;
                    pointEntityWind.setLoad_id(strategy.getSig_load_id());
                    if (concurrencyConfig != null) {
                        pointEntityWind.setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        pointEntityWind.setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));
                    }
                }

            }
        });
        reportStrategyReady(adRequest, strategies, strategy, loadId);

        // Once any strategy fills, the loader stops starting further strategies.
        if (strategyLoader != null) {
            strategyLoader.stopLoad();
        }
        if (adStatus == AdStatus.AdStatusReady) {
            WMLogUtil.d("has send notify videoAd load success, don't do again");
            // A second fill after the round is ready is discarded: its adapter is unregistered and
            // destroyed.
            WMAdAdapter oldListAdapter = getAdapter(strategy);
            if (oldListAdapter != null) {
                WMLogUtil.i("controller destroy ready adAdapter " + oldListAdapter.getClass().getSimpleName());
                AdLifecycleManager.getInstance().removeLifecycleListener(oldListAdapter);
                oldListAdapter.destroy();
            }

        } else if (adStatus == AdStatus.AdStatusLoading) {
            // Cancelling the load timeout here keeps a ready round from being reported as timed
            // out.
            adStatus = AdStatus.AdStatusReady;
            handler.removeMessages(MSG_LOAD_TIMEOUT);
            if (readyStrategies != null) {
                readyStrategies.put(strategy.getADStrategyID(), strategy);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (listener != null) {
                        updateAdInfo(AdController.this.adRequest, strategy);
                        View bannerView = adapter.getBannerView();
                        // The tag lets onVisibilityChanged find the strategy behind this view
                        // later.
                        if (bannerView != null) {
                            bannerView.setTag(strategy);
                            // A refresh result returns early without re-arming the refresh timer,
                            // since refreshAd already re-armed it.
                            if (AdController.this.adRequest != null && AdController.this.adRequest.isRefreshRequest()) {
                                listener.onAdAutoRefreshed(adInfo, bannerView);
                                return;
                            }
                            listener.onAdLoadSuccess(bannerView, placementId);
                            if (refreshCallback != null) {
                                refreshCallback.checkVisibleStart();
                            }

                            // The first refresh tick is armed only after a non-refresh success,
                            // when refresh is enabled.
                            if (handler != null && refreshInterval > 0) {
                                handler.removeMessages(MSG_REFRESH);
                                handler.sendEmptyMessageDelayed(MSG_REFRESH, refreshInterval);
                            }

                        } else {
                            // The view is fetched again inside the posted Runnable, and a null
                            // view at that point becomes a load error.
                            WindMillError error = WindMillError.ERROR_AD_REQUEST;
                            error.setMessage("adapterDidLoadAdSuccessAd but adapter getBannerView is null");
                            notifyLoadError(error);

                        }
                    }
                }
            });

        } else {
            // For example, status is none after a load timeout, and a late fill is then ignored
            // without destroying its adapter.
            WMLogUtil.d("not do videoAd load ad");
        }

    }

    /**
     * Records one strategy's failure. During bidding it is only forwarded; otherwise the
     * strategy's timer is cancelled, the failure is stored and the loader is told, which may end
     * the round as no-fill.
     */
    @Override
    public void adapterDidFailToLoadAd(WMAdAdapter adapter, final ADStrategy strategy, WMAdapterError error) {
        WMLogUtil.e("adapterDidFailToLoadAd() called with: strategy = [" + strategy.getName() + "], error = [" + error + "]");
        reportErrorEvent(strategy, error.getErrorCode(), error.getMessage());

        // Only the error report above is sent before forwarding; no tracking, timer change or
        // failure count happens during bidding.
        if (biddingCallback != null) {
            biddingCallback.onBiddingFail(strategy, error);
            return;
        }

        trackAdapterEvent("request_result", adRequest, adapter, strategy, error);

        handler.removeMessages(MSG_CHANNEL_TIMEOUT, strategy);
        // Keyed by name and placement id, so repeated failures of one strategy overwrite each
        // other.
        failures.put(strategy.getName() + "-" + strategy.getPlacement_id(), error);
        if (strategyLoader != null) {
            strategyLoader.notifyStrategyFailed(strategy);
        }
        // No-fill needs as many distinct failures as strategies and a round still loading.
        // Example: three strategies failing as a-1, b-2 and c-3 gives no-fill, but if one had
        // filled first, status is ready and nothing is reported.
        if (failures.keySet().size() == strategies.size() && adStatus == AdStatus.AdStatusLoading) {
            resetState();
            // All channel timers are cleared at once, since the round is over.
            handler.removeMessages(MSG_CHANNEL_TIMEOUT);
            handler.removeMessages(MSG_LOAD_TIMEOUT);
            WindMillError noFillError = WindMillError.ERROR_AD_NO_FILL;
            // The failures are serialised into the error message before the map is cleared.
            noFillError.setMessage(serializeFailures());
            failures.clear();
            reportNoFill(strategy, loadId, adRequest, noFillError.getErrorCode());
            notifyLoadError(noFillError);
        }

    }


    /**
     * Counts an impression: it is tracked, recorded for frequency capping under the strategy's
     * channel and placement, and reported with the play index. onAdShown is then posted.
     */
    @Override
    public void adapterDidStartPlayingAd(WMAdAdapter adapter, final ADStrategy strategy) {
        trackAdapterEvent("impression", adRequest, adapter, strategy, null);
        FrequencyManager.getInstance().recordShow(new FreEntity(strategy.getChannel_id(), strategy.getPlacement_id()));
        AdEventReporter.report("start", adRequest, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) point;
                    pointEntityWind.setLoad_id(strategy.getSig_load_id());
                    pointEntityWind.setEcpm(String.valueOf(strategy.getEcpm()));
                    pointEntityWind.setSub_category(String.valueOf(strategy.getPlayIndex()));
                    if (concurrencyConfig != null) {
                        pointEntityWind.setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        pointEntityWind.setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));
                    }
                }
            }
        });
        // updateAdInfo runs before the listener gets adInfo.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAdInfo(AdController.this.adRequest, strategy);

                if (listener != null) {
                    listener.onAdShown(adInfo);
                }

            }
        });

    }

    /**
     * Play failure is only tracked; the listener is not told.
     */
    @Override
    public void adapterDidFailToPlayingAd(WMAdAdapter adapter, ADStrategy strategy, WMAdapterError error) {
        trackAdapterEvent("request_result", adRequest, adapter, strategy, error);
    }

    @Override
    public void adapterDidPlayEndAd(WMAdAdapter adapter, ADStrategy strategy) {

    }

    /**
     * Tracks and reports the click with the strategy's own load id, then posts onAdClicked.
     */
    @Override
    public void adapterDidAdClick(WMAdAdapter adapter, final ADStrategy strategy) {
        trackAdapterEvent("click", adRequest, adapter, strategy, null);
        AdEventReporter.report("click", adRequest, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) point;
                    pointEntityWind.setLoad_id(strategy.getSig_load_id());
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAdInfo(AdController.this.adRequest, strategy);

                if (listener != null) {
                    listener.onAdClicked(adInfo);
                }

            }
        });


    }

    /**
     * Tracks and reports the close with the strategy's own load id, then posts onAdClosed.
     */
    @Override
    public void adapterDidCloseAd(WMAdAdapter adapter, final ADStrategy strategy) {
        trackAdapterEvent("close", adRequest, adapter, strategy, null);
        AdEventReporter.report("close", adRequest, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind pointEntityWind = (PointEntityWind) point;
                    pointEntityWind.setLoad_id(strategy.getSig_load_id());
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAdInfo(AdController.this.adRequest, strategy);
                if (listener != null) {
                    listener.onAdClosed(adInfo);
                }
            }
        });

    }

    @Override
    public void adapterDidSkipAd(WMAdAdapter adapter, ADStrategy strategy) {

    }

    @Override
    public void adapterDidRewardAd(WMAdAdapter adapter, ADStrategy strategy, boolean isReward) {

    }


    /**
     * Tears the controller down: every queued timer and posted Runnable is dropped, and each
     * strategy's adapter is unregistered and destroyed.
     */
    public void destroy() {

        if (handler != null) {
            // A null token removes all messages and posted Runnables, including pending listener
            // calls.
            handler.removeCallbacksAndMessages(null);
        }

        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                WMAdAdapter adAdapter = getAdapter(strategy);
                if (adAdapter != null) {
                    WMLogUtil.i("controller destroy adAdapter " + adAdapter.getClass().getSimpleName());
                    AdLifecycleManager.getInstance().removeLifecycleListener(adAdapter);
                    adAdapter.destroy();
                }

            }
        }
        // The listener is dropped before base-class resources are released.
        listener = null;
        releaseResources();
    }

}
