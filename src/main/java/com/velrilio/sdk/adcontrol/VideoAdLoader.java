/*
 * Runs the load-and-show cycle of one video ad placement. loadAd either reuses a ready ad that is
 * still inside its valid time or passes the load filters, and startLoading then hands strategy
 * ordering to an AdLoadController. That controller calls back here to run bidding or to create and
 * load one adapter per strategy. Adapters report through the WMAdConnector methods: the first
 * success while loading switches the status to ready and fires LoadCallback, and failures add up
 * until every strategy has failed, which gives a no-fill. showAd presents the first ready
 * strategy, play events go to PlayCallback, and a main-looper handler carries the timeouts and
 * posts callbacks.
 */
package com.velrilio.sdk.adcontrol;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowInsets;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.sdk.common.models.AdStatus;
import com.czhj.sdk.common.utils.AdLifecycleManager;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdAdapter;
import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.strategy.AdConfig;
import com.velrilio.sdk.strategy.AdLoadController;
import com.velrilio.sdk.strategy.ConcurrencyConfig;
import com.velrilio.sdk.strategy.FrequencyManager;
import com.velrilio.sdk.helper.AdEventReporter;
import com.velrilio.sdk.helper.AdapterRegistry;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.models.FreEntity;
import com.velrilio.sdk.point.PointEntityWind;
import com.velrilio.sdk.reward.WMRewardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Passes itself as the WMAdConnector to every adapter it creates, so adapter results come back
 * into the adapterDid methods below. It reads and writes the adStatus, concurrencyConfig and
 * adInfo state it inherits from AdBaseManager.
 */
public class VideoAdLoader extends AdBaseManager implements WMAdConnector
{
    /**
     * Result of getReadyAdapter: either the adapter and strategy to present, or a reason string
     * that showAd maps to a play error, where "STRATEGY_EMPTY" and "READY_EMPTY" are the two
     * reasons it handles by name.
     */
    interface ReadyCallback
    {
        void onAdapterReady(WMAdAdapter adapter, ADStrategy strategy);

        void onReadyFailed(String error);
    }

    /**
     * Passes adapter init outcomes per strategy straight through from adapterDidInitSuccess and
     * adapterDidInitFail.
     */
    public interface InitCallback
    {
        void adapterDidInitSuccessWithStrategy(ADStrategy strategy);

        void adapterDidInitFailWithStrategy(ADStrategy strategy, WMAdapterError error);
    }

    /**
     * Every call passes the placementId fixed in the constructor, even when a later loadAd brings
     * a different request object.
     */
    public interface LoadCallback
    {
        void onVideoAdLoadSuccess(String placementId);

        void onVideoAdLoadFail(WindMillError error, String placementId);
    }

    /**
     * Every method except onVideoAdPlayError gets the inherited adInfo right after updateAdInfo
     * has run for the strategy, and each call is posted through the main-thread handler.
     */
    public interface PlayCallback
    {
        void onVideoAdPlayStart(AdInfo adInfo);

        void onVideoAdPlayEnd(AdInfo adInfo);

        void onVideoAdPlayError(WindMillError error, String placementId);

        void onVideoAdClicked(AdInfo adInfo);

        void onVideoAdReward(AdInfo adInfo, WMRewardInfo rewardInfo);

        void onVideoAdClosed(AdInfo adInfo);
    }

    /**
     * Taken from the constructor's request and never reassigned, while the request field itself is
     * replaced on every load.
     */
    private final String placementId;
    /**
     * Replaced as a whole by onStrategiesReady. Its order decides which ready strategy
     * getReadyAdapter and hasReadyAd pick, because the first match wins. Its size is the target
     * the failure count must reach before a no-fill is declared.
     */
    private List<ADStrategy> strategies;
    /**
     * Keyed by strategy ID. An entry is added on each load success, removed when that strategy
     * starts playing, and the map is emptied by resetLoadState. A strategy counts as ready only
     * while it is here.
     */
    private Map<String, ADStrategy> readyStrategies;
    /**
     * Keyed by strategy name plus "-" plus placement id, so a second failure of the same strategy
     * overwrites its entry instead of counting twice toward the no-fill total.
     */
    private Map<String, WMAdapterError> failedResults;
    private InitCallback initCallback;
    private LoadCallback loadCallback;
    private PlayCallback playCallback;
    /**
     * Bound to the main looper, so timeout handling and every posted callback run on the UI
     * thread.
     */
    private Handler handler;
    /**
     * What-code of the whole-load timeout message, which carries no object, so a single
     * removeMessages(what) cancels it.
     */
    private final int loadTimeoutWhat = 1000;
    /**
     * What-code of the per-strategy timeout. These messages carry the strategy as obj, so
     * removeMessages(what, strategy) cancels only that strategy's timer.
     */
    private final int channelTimeoutWhat = 2000;
    /**
     * Milliseconds used when a strategy's channel_timeout is 0. A non-zero channel_timeout is
     * taken in seconds and multiplied by 1000.
     */
    private long defaultChannelTimeout = 15000;
    /**
     * A fresh UUID for each loadStrategies call. It is written into the request, the strategy and
     * every reported point, so events of one load round can be matched up.
     */
    private String loadId = "";
    private AdLoadController loadController;
    private WindMillAdRequest request;
    /**
     * Time in milliseconds when the loader last became ready, with 0 meaning no ready ad. loadAd
     * compares its age against the ready-ad valid time.
     */
    private long readyTimestamp;
    private String sceneId;
    private String sceneDesc;
    /**
     * Set only while AdLoadController is in its bidding phase. While it is non-null, adapter load
     * success and failure go to it instead of the normal ready and no-fill path. onStrategiesReady
     * and onLoadStrategyError set it back to null.
     */
    private AdLoadController.BiddingCallback biddingCallback;

    public VideoAdLoader(WindMillAdRequest request, InitCallback initCallback, LoadCallback loadCallback, PlayCallback playCallback)
    {
        this.initCallback = initCallback;
        this.loadCallback = loadCallback;
        this.playCallback = playCallback;
        strategies = new ArrayList<>();
        readyStrategies = new HashMap<>();
        failedResults = new HashMap<>();
        this.request = request;
        this.placementId = request.getPlacementId();
        readyTimestamp = 0;
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Acts only if the loader is still loading, so a timeout that fires after a
                    // ready or a no-fill is ignored.
                    case loadTimeoutWhat:
                        if (adStatus == AdStatus.AdStatusLoading)
                        {
                            WMLogUtil.e("loadAd Timeout load id " + loadId);
                            reportErrorEvent(null, WindMillError.ERROR_LOAD_AD_TIME_OUT.getErrorCode(),
                                    WindMillError.ERROR_LOAD_AD_TIME_OUT.getMessage());
                            // Stops the controller first so no further strategies start. Then it
                            // reports the timeout, clears the ready state and tells the caller the
                            // load failed.
                            if (loadController != null)
                            {
                                loadController.stopLoad();
                            }

                            reportLoadTimeout(VideoAdLoader.this.request, strategies, loadId);
                            resetLoadState();
                            if (VideoAdLoader.this.loadCallback != null)
                            {
                                VideoAdLoader.this.loadCallback.onVideoAdLoadFail(WindMillError.ERROR_LOAD_AD_TIME_OUT, placementId);
                            }
                        }
                        break;
                    // A per-strategy timeout is turned into an ordinary adapter failure, so it
                    // counts toward the no-fill total like any other failure.
                    case channelTimeoutWhat:
                        try
                        {
                            WMLogUtil.e("loadAd channel Timeout load id " + loadId);
                            Object obj = msg.obj;
                            if (obj instanceof ADStrategy)
                            {
                                ADStrategy strategy = (ADStrategy) obj;
                                WMAdapterError error = new WMAdapterError(WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), WindMillError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                                adapterDidFailToLoadAd(null, strategy, error);
                            }
                        } catch (Throwable e)
                        {
                            WMLogUtil.e("loadAd strategy name" + e.getMessage());
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Records the window insets on API 23 and later, where getRootWindowInsets exists. Every known
     * adapter is registered as a lifecycle listener, then the first ready strategy is presented,
     * or a play error is posted.
     */
    public void showAd(final Activity activity, final HashMap<String, String> params)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null)
        {
            WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null)
            {
                ClientMetadata.getInstance().setWindInsets(rootWindowInsets);
            }
        }

        // Adapters are registered before the ready check, and adapterDidCloseAd or destroy removes
        // them again.
        if (getAdapters() != null)
        {
            for (WMAdAdapter adapter : getAdapters().values())
            {
                AdLifecycleManager.getInstance().addLifecycleListener(adapter);
            }
        }

        getReadyAdapter(new ReadyCallback()
        {
            @Override
            public void onAdapterReady(final WMAdAdapter adapter, final ADStrategy strategy)
            {
                if (adapter != null)
                {
                    // Switching to Playing and zeroing readyTimestamp makes hasReadyAd false, so a
                    // loadAd during or after playback does not reuse this ad and goes through the
                    // filters instead.
                    adStatus = AdStatus.AdStatusPlaying;
                    readyTimestamp = 0;
                    strategy.resetReady();
                    // The scene id and description are kept for the later vopen, click, reward and
                    // close reports. The whole params map is also handed to the strategy as its
                    // option.
                    if (params != null)
                    {
                        sceneId = params.get("scene_id");
                        sceneDesc = params.get("scene_desc");
                        strategy.setOption(params);
                    }
                    reportStrategyEvent("vopen", strategy);
                    // Presenting is posted to the main thread after the vopen report has been
                    // queued.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            adapter.presentVideoAd(activity, null , strategy);
                        }
                    });
                } else
                {
                    reportErrorEvent(null, WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                            WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage());
                    notifyPlayError(WindMillError.ERROR_NOT_FOUND_ADAPTER);

                }
            }

            @Override
            public void onReadyFailed(String error)
            {
                // Maps the reason strings from getReadyAdapter to play errors. Any string other
                // than the two known ones is reported with ERROR_NOT_FOUND_ADAPTER and the raw
                // string as the message.
                switch (error)
                {
                    case "STRATEGY_EMPTY":

                        WindMillError playError = WindMillError.ERROR_AD_PLAY;
                        playError.setMessage("播放时策略为空");
                        notifyPlayError(playError);
                        reportErrorEvent(null, playError.getErrorCode(), playError.getMessage());
                        break;
                    case "READY_EMPTY":

                        notifyPlayError(WindMillError.ERROR_AD_NOT_READY);
                        reportErrorEvent(null, WindMillError.ERROR_AD_NOT_READY.getErrorCode(),
                                WindMillError.ERROR_AD_NOT_READY.getMessage());
                        break;
                    default:

                        notifyPlayError(WindMillError.ERROR_NOT_FOUND_ADAPTER);
                        reportErrorEvent(null, WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), error);
                        break;
                }
            }
        });
    }

    /**
     * Fills a reported point with this load's id, the scene kept by showAd, the strategy's ecpm
     * and play index, and the load model and concurrent count when a concurrency config is
     * present.
     */
    private void reportStrategyEvent(final String eventName, final ADStrategy strategy)
    {
        AdEventReporter.report(eventName, this.request, strategy, new AdEventReporter.ReportCallback()
        {
            @Override
            public void onBuildPoint(Object entity)
            {
                if (entity instanceof PointEntityWind)
                {
                    PointEntityWind pointEntityWind = (PointEntityWind) entity;
                    pointEntityWind.setLoad_id(loadId);
                    pointEntityWind.setScene_id(sceneId);
                    pointEntityWind.setScene_desc(sceneDesc);
                    pointEntityWind.setEcpm(String.valueOf(strategy.getEcpm()));
                    pointEntityWind.setSub_category(String.valueOf(strategy.getPlayIndex()));
                    if (concurrencyConfig != null)
                    {
                        pointEntityWind.setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        pointEntityWind.setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));
                    }
                }
            }
        });
    }

    /**
     * Reuses a ready ad only while its age is below the configured valid time. For example,
     * readyTimestamp 10000, now 40000 and validTime 60000 give an age of 30000, which is below
     * 60000, so success is posted again without a new load. An age of 60000 or more goes through
     * the filters.
     */
    public void loadAd(final WindMillAdRequest request)
    {
        boolean hasReadyAd = hasReadyAd();

        WMLogUtil.i(WMLogUtil.TAG,"---------loadAd--------是否存在ready广告:"+hasReadyAd);


        if (hasReadyAd)
        {

            long validTime = AdConfig.getInstance().getReadyAdValidTime();

            boolean isReadyInEffectivePeriod = (System.currentTimeMillis() - readyTimestamp) < validTime;

            WMLogUtil.i(WMLogUtil.TAG,"---------loadAd--------已ready广告是否在有效期:"+validTime);

            // a ready ad that is still valid is reused instead of loading again
            if (isReadyInEffectivePeriod)
            {
                // The cached path reports the reuse and posts success without changing the status
                // or scheduling any timeout.
                reportCachedLoad(request);

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (loadCallback != null)
                        {
                            loadCallback.onVideoAdLoadSuccess(placementId);
                        }
                    }
                });
            } else
            {
                runLoadFilters(request);
            }
        } else
        {
            runLoadFilters(request);
        }
    }

    /**
     * Only WindFilterKeepGoing starts a load. Every other result posts the matching load error and
     * leaves the status and state untouched, and no load timeout has been scheduled at that point.
     */
    private void runLoadFilters(final WindMillAdRequest request)
    {
        FilterResult filterResult = checkLoadFilters(request);
        switch (filterResult)
        {
            case WindFilterKeepGoing:
                WMLogUtil.i("WindFilterKeepGoing");
                startLoading(request);
                break;
            case WindFilterInit:
                WMLogUtil.e("WindFilterInit");
                postLoadFail(WindMillError.ERROR_NOT_INIT);

                break;
            case WindFilterParameter:
                WMLogUtil.e("WindFilterParameter");
                postLoadFail(WindMillError.ERROR_PLACEMENT_ID_IS_EMPTY);

                break;
            case WindFilterGdpr:
                WMLogUtil.e("WindFilterGdpr");
                postLoadFail(WindMillError.ERROR_GDPR_DENIED);

                break;
            case WindFilterLoadingBreak:
                WMLogUtil.e("WindFilterLoadingBreak");
                postLoadFail(WindMillError.ERROR_AD_LOAD_FAIL_LOADING);

                break;
            case WindFilterLoadInterval:
                WMLogUtil.e("WindFilterLoadInterval");
                postLoadFail(WindMillError.ERROR_AD_LOAD_FAIL_INTERVAL);
                break;
        }
    }


    /**
     * The status is set to Loading first, because both the timeout handler and
     * adapterDidLoadAdSuccessAd act only in that state. The whole-load timeout is scheduled before
     * strategies load. Old failures and strategies are cleared so the no-fill count starts fresh
     * for this round.
     */
    public void startLoading(final WindMillAdRequest request)
    {
        adStatus = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(request.getUserId());

        long loadTimeout = AdConfig.getInstance().getLoadTimeout(request.getPlacementId());

        handler.sendMessageDelayed(Message.obtain(handler, loadTimeoutWhat), loadTimeout);

        failedResults.clear();
        strategies.clear();
        readyTimestamp = 0;

        loadStrategies(request);
    }

    /**
     * Resets the status to None, empties the ready map and clears each strategy's ready mark. It
     * does not clear strategies or failedResults and does not cancel handler messages, so callers
     * remove timeouts themselves where needed.
     */
    protected void resetLoadState()
    {
        adStatus = AdStatus.AdStatusNone;
        readyStrategies.clear();
        readyTimestamp = 0;
        if (strategies != null)
        {
            for (ADStrategy strategy : strategies)
            {
                strategy.resetReady();
            }
        }
    }

    /**
     * Checks in order that the status is Ready, that strategies are known and that something is in
     * the ready map. It then walks strategies in list order and hands back the first one that is
     * in the ready map, not expired, and whose adapter still reports ready.
     */
    public void getReadyAdapter(ReadyCallback readyCallback)
    {
        if (adStatus != AdStatus.AdStatusReady)
        {
            WMLogUtil.e("adStatus not ready  is " + adStatus);
            if (readyCallback != null)
            {
                readyCallback.onReadyFailed("READY_EMPTY");
            }
            return;
        }
        if (strategies.isEmpty())
        {
            WMLogUtil.e("strategies is empty");
            if (readyCallback != null)
            {
                readyCallback.onReadyFailed("STRATEGY_EMPTY");
            }
            return;
        }
        if (readyStrategies.isEmpty())
        {
            WMLogUtil.e("readyList is empty");
            if (readyCallback != null)
            {
                readyCallback.onReadyFailed("READY_EMPTY");
            }
            return;
        }

        for (ADStrategy strategy : strategies)
        {
            if (readyStrategies.containsValue(strategy) && !strategy.isExpired())
            {
                WMAdAdapter adapter = getAdapter(strategy);
                if (adapter != null && adapter.isReady(strategy))
                {
                    WMLogUtil.i(WMLogUtil.TAG, "getReadyAdapter isReady true " + strategy.getName() + " load Id " + loadId);
                    if (readyCallback != null)
                    {
                        readyCallback.onAdapterReady(adapter, strategy);
                        return;
                    }
                }
            }
        }
        // Reached when no strategy passes all three checks, for example when every ready entry has
        // expired since the load.
        if (readyCallback != null)
        {
            readyCallback.onReadyFailed("READY_EMPTY");
        }
    }

    /**
     * 通过记录的广告位状态，来判断是否有对应的ready广告
     */
    public boolean hasReadyAd()
    {
        try
        {
            if (adStatus == AdStatus.AdStatusReady)
            {
                for (ADStrategy strategy : strategies)
                {
                    WMLogUtil.d(WMLogUtil.TAG, strategy.getName()+"---------isReady(isExpired)----------"+strategy.isExpired());
                    if (readyStrategies.containsValue(strategy) && !strategy.isExpired())
                    {
                        WMAdAdapter adapter = getAdapter(strategy);
                        if (adapter != null && adapter.isReady(strategy))
                        {
                            WMLogUtil.i(WMLogUtil.TAG, "isReady true " + strategy.getName() + " load Id " + loadId);
                            return true;
                        }
                    }
                }
                return false;
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the bidding map from the adapter's loadBidding. It returns null when no adapter
     * class is registered for the strategy, when the adapter is missing or not initialised, or
     * when anything throws. Before bidding it makes sure request options exist and stamps the
     * current load id on the request and the strategy.
     */
    public Map<String, String> initAndBidding(ADStrategy strategy)
    {
        try
        {
            WMLogUtil.i("adapterInitAndBidding: " + strategy.getName());
            String adapterClass = AdapterRegistry.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterClass))
            {
                return null;
            }

            WMAdAdapter adapter = createAdapter(this.request, strategy, adapterClass, this);
            if (adapter != null && adapter.isInit())
            {
                if (this.request.getOptions() == null)
                {
                    HashMap<String, Object> map = new HashMap<>();
                    this.request.setOptions(map);
                }

                this.request.setLoadId(loadId);
                strategy.setSig_load_id(loadId);

                return adapter.loadBidding(WindMillAd.sharedAds().getActivity(), this.request, strategy);
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Starts a bidding-mode load, with true as the last loadAd argument, for one strategy. Setup
     * problems go straight to biddingCallback.onBiddingFail. The adapter's later result comes back
     * through adapterDidLoadBiddingPriceSuccess or adapterDidFailToLoadAd, which pass it on while
     * biddingCallback is set.
     */
    public void loadBiddingPrice(final ADStrategy strategy)
    {
        try
        {
            WMLogUtil.i("adapterLoadBiddingPrice: " + strategy.getName());
            String adapterClass = AdapterRegistry.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterClass))
            {
                if (this.biddingCallback != null)
                {
                    this.biddingCallback.onBiddingFail(strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
                return;
            }

            final WMAdAdapter adapter = createAdapter(this.request, strategy, adapterClass, this);
            if (adapter != null && adapter.isInit())
            {
                reportLoadPoint(strategy);
                if (this.request.getOptions() == null)
                {
                    HashMap<String, Object> map = new HashMap<>();
                    this.request.setOptions(map);
                }

                this.request.setLoadId(loadId);
                strategy.setSig_load_id(loadId);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        adapter.loadAd(WindMillAd.sharedAds().getActivity(), null,request,  strategy, true);
                    }
                });
            } else if (this.biddingCallback != null)
            {
                this.biddingCallback.onBiddingFail(strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }

        } catch (Throwable e)
        {
            // An exception is reported as an ERROR_AD_REQUEST bidding failure carrying the
            // exception message.
            if (this.biddingCallback != null)
            {
                this.biddingCallback.onBiddingFail(strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
            }
        }
    }

    /**
     * Builds the "load" point. is_minor is "0" when the user is an adult and "1" otherwise, and
     * is_unpersonalized is "0" when personalised ads are on and "1" otherwise.
     */
    private void reportLoadPoint(final ADStrategy strategy)
    {
        AdEventReporter.report("load", request, strategy, new AdEventReporter.ReportCallback()
        {
            @Override
            public void onBuildPoint(Object entity)
            {
                if (entity instanceof PointEntityWind)
                {
                    PointEntityWind pointEntityWind = (PointEntityWind) entity;
                    pointEntityWind.setLoad_id(loadId);
                    pointEntityWind.setIs_out_sdk("1");
                    if (concurrencyConfig != null)
                    {
                        pointEntityWind.setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        pointEntityWind.setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));
                    }
                    HashMap<String, String> options = new HashMap<>();
                    options.put("is_minor", PrivacyConfig.getInstance().isAdult() ? "0":"1");
                    options.put("is_unpersonalized", PrivacyConfig.getInstance().isPersonalizedAdvertisingOn() ? "0":"1");
                    pointEntityWind.setOptions(options);
                }
            }
        });

    }

    /**
     * Loads one strategy after the controller lets it through. Every path returns false; the real
     * outcome arrives later through adapterDidLoadAdSuccessAd or adapterDidFailToLoadAd, which
     * this method calls directly for reused or rejected adapters. The strategy is marked loaded
     * before anything can fail.
     */
    public boolean initAndLoad(final ADStrategy strategy)
    {
        try
        {
            strategy.setLoaded(true);

            WMLogUtil.i("adapterInitAndLoad: " + strategy.getName());

            String adapterClass = AdapterRegistry.getAdapterClassName(strategy);

            if (TextUtils.isEmpty(adapterClass))
            {
                adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }

            final WMAdAdapter adapter = createAdapter(this.request, strategy, adapterClass, this);
            if (adapter != null)
            {
                // An adapter older than the minimum version for the strategy's channel is rejected
                // as a load failure before any load point is reported.
                if (adapter.getAdapterVersion() < AdapterRegistry.getMinAdapterVersion(strategy.getChannel_id()))
                {
                    WMLogUtil.e(strategy.getName() + "adapter version is error!");
                    adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_VERSION_ERROR.getErrorCode(), WindMillError.ERROR_AD_ADAPTER_VERSION_ERROR.getMessage()));
                    return false;
                }
                reportLoadPoint(strategy);
                reportAdapterLoad(this.request, adapter, strategy, loadId);
                trackAdapterEvent("request", this.request, adapter, strategy, null);

                // A zero expired_time disables the overtime check. For example, an adapter ready
                // time of 1000000, now 3000000 and an expired_time of 1800000 give an age of
                // 2000000, which is above 1800000, so the ready adapter counts as overtime.
                boolean adReadyOvertime = strategy.getExpired_time() > 0 && System.currentTimeMillis() - adapter.getAdapterReadyTime() > strategy.getExpired_time();
                WMLogUtil.i(WMLogUtil.TAG,(System.currentTimeMillis() - adapter.getAdapterReadyTime())+"------------adapterInitAndLoad---------"+strategy.getExpired_time());
                // For strategies with hb 1 and bid_type 1, a ready adapter is either reused or
                // failed as expired. Only a not-ready adapter is loaded again, and that load skips
                // the isInit check that the other branch makes.
                if (strategy.getHb() == 1 && strategy.getBid_type() == 1)
                {
                    if (adapter.isReady(strategy))
                    {
                        if (adReadyOvertime)
                        {
                            adapterDidFailToLoadAd(adapter, strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), "HB广告源加载后虽然处于Ready状态,但是已过期"));
                        } else
                        {
                            WMLogUtil.i("HB广告源Load复用已经ready的adapter:" + strategy.getName() + ":" + strategy.getPlacement_id());
                            adapterDidLoadAdSuccessAd(adapter, strategy);
                        }
                    } else
                    {
                        WMLogUtil.i("HB广告源加载后但是不是Ready状态:" + strategy.getName() + ":" + strategy.getPlacement_id());
                        // Any earlier timer for this same strategy is removed first, so each
                        // strategy has at most one pending channel timeout. A channel_timeout of 5
                        // gives a 5000 ms delay.
                        handler.removeMessages(channelTimeoutWhat, strategy);

                        Message timeoutMsg = Message.obtain(handler, channelTimeoutWhat, strategy);
                        if (strategy.getChannel_timeout() != 0)
                        {
                            handler.sendMessageDelayed(timeoutMsg, strategy.getChannel_timeout() * 1000L);
                        } else
                        {
                            handler.sendMessageDelayed(timeoutMsg, defaultChannelTimeout);
                        }

                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                adapter.loadAd(WindMillAd.sharedAds().getActivity(), null, request,strategy, false);
                            }
                        });
                    }
                } else
                {
                    // For other strategies, a ready adapter inside its expiry window is reused at
                    // once. Otherwise a fresh load is started under a per-strategy timeout.
                    if (adapter.isReady(strategy) && !adReadyOvertime)
                    {
                        WMLogUtil.i("Load复用已经ready的adapter:" + strategy.getName() + ":" + strategy.getPlacement_id());
                        adapterDidLoadAdSuccessAd(adapter, strategy);
                    } else
                    {
                        handler.removeMessages(channelTimeoutWhat, strategy);

                        Message timeoutMsg = Message.obtain(handler, channelTimeoutWhat, strategy);
                        if (strategy.getChannel_timeout() != 0)
                        {
                            handler.sendMessageDelayed(timeoutMsg, strategy.getChannel_timeout() * 1000L);
                        } else
                        {
                            handler.sendMessageDelayed(timeoutMsg, defaultChannelTimeout);
                        }

                        // The timeout is already scheduled even when init fails, so
                        // adapterDidFailToLoadAd is what cancels it again through removeMessages
                        // for this strategy.
                        if (adapter.isInit())
                        {
                            if (this.request.getOptions() == null)
                            {
                                HashMap<String, Object> map = new HashMap<>();
                                this.request.setOptions(map);
                            }

                            this.request.setLoadId(loadId);
                            strategy.setSig_load_id(loadId);

                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    adapter.loadAd(WindMillAd.sharedAds().getActivity(), null, request ,   strategy, false);
                                }
                            });
                        } else
                        {
                            // Clears what is held under this strategy's ID before reporting the
                            // init failure.
                            clearAdapter(strategy.getADStrategyID());
                            adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_INIT_FAIL.getErrorCode(), WindMillError.ERROR_INIT_FAIL.getMessage()));
                        }
                    }
                }
            } else
            {
                adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }

        } catch (Throwable e)
        {
            // Any exception becomes a load failure of this strategy, so it still counts toward the
            // no-fill total.
            adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
        }

        return false;
    }

    /**
     * The strategy may be null for placement-level errors such as timeouts or play errors. The
     * point is always tagged with the current load id.
     */
    private void reportErrorEvent(final ADStrategy strategy, int errorCode, String errorMessage)
    {
        AdEventReporter.reportError("error", this.request, strategy, errorCode, errorMessage, new AdEventReporter.ReportCallback()
        {
            @Override
            public void onBuildPoint(Object entity)
            {
                if (entity instanceof PointEntityWind)
                {
                    PointEntityWind pointEntityWind = (PointEntityWind) entity;
                    pointEntityWind.setLoad_id(loadId);
                }
            }
        });
    }

    /**
     * Starts a new load round with a new load id. The controller is created once per loader and
     * reused, and its callbacks lead back into the bidding, load and failure methods of this
     * class.
     */
    private void loadStrategies(WindMillAdRequest request)
    {
        loadId = UUID.randomUUID().toString();
        this.request = request;
        this.request.setLoadId(loadId);
        WMLogUtil.i("internalLoadAd loadStrategies loadId " + loadId);

        reportLoadRequest(request);
        if (this.loadController == null)
        {
            this.loadController = new AdLoadController(new AdLoadController.AdLoadCallback()
            {
                @Override
                public void onLoadBiddingPrice(ADStrategy strategy, AdLoadController.BiddingCallback callback)
                {
                    // The callback is stored before loadBiddingPrice runs, so both its immediate
                    // failures and later adapter results can reach the controller.
                    biddingCallback = callback;
                    loadBiddingPrice(strategy);
                }

                @Override
                public void onNotifyBiddingResult(final ADStrategy strategy, int price)
                {
                    try
                    {
                        WMLogUtil.i("notifyBiddingResult: " + strategy.getName());

                        String adapterClass = AdapterRegistry.getAdapterClassName(strategy);
                        if (TextUtils.isEmpty(adapterClass))
                        {
                            return;
                        }

                        WMAdAdapter adapter = VideoAdLoader.this.createAdapter(VideoAdLoader.this.request, strategy, adapterClass, VideoAdLoader.this);

                        if (adapter != null && adapter.isInit())
                        {
                            // Passes the controller's price to the adapter with false as the first
                            // argument. This happens only when an adapter class exists and the
                            // adapter is initialised, and errors are only logged.
                            adapter.notifyBiddingResult(false, strategy, price);
                        }
                    } catch (Throwable e)
                    {
                        e.printStackTrace();
                    }

                }

                @Override
                public Map<String, String> onInitAndBidding(ADStrategy strategy)
                {
                    return initAndBidding(strategy);
                }

                @Override
                public void onLoadPassFilter(ADStrategy strategy)
                {
                    WMLogUtil.i(WMLogUtil.TAG, "---------adapterLoadPassFilter-------" + strategy.getName());
                    initAndLoad(strategy);
                }

                @Override
                public void onFrequencyFiltered(ADStrategy strategy)
                {
                    // A strategy rejected by frequency rules is recorded as a normal load failure,
                    // so it counts toward the no-fill total.
                    adapterDidFailToLoadAd(null, strategy, new WMAdapterError(WindMillError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode(), WindMillError.ERROR_AD_LOAD_FRE_FILTER.getMessage()));
                }

                @Override
                public void onStrategiesReady(List<ADStrategy> configuredStrategies, ConcurrencyConfig concurrencyConfig)
                {
                    // Ending the bidding phase here means later adapter results go through the
                    // normal ready and no-fill path. The controller's ordered list then becomes
                    // strategies.
                    if (biddingCallback != null)
                    {
                        biddingCallback = null;
                    }
                    strategies = configuredStrategies;
                    VideoAdLoader.this.concurrencyConfig = concurrencyConfig;
                }

                @Override
                public void onLoadStrategyError(WindMillError windMillError, String error)
                {
                    if (biddingCallback != null)
                    {
                        biddingCallback = null;
                    }
                    // The state is cleared before the failure is sent. notifyLoadFail also cancels
                    // the whole-load timeout.
                    resetLoadState();
                    notifyLoadFail(windMillError);
                }
            });
        }

        this.loadController.load(this.request, this.request.getAdType());
    }

    /**
     * Cancels the whole-load timeout before posting, so a later timeout cannot report a second
     * failure for the same round.
     */
    private void notifyLoadFail(final WindMillError error)
    {
        handler.removeMessages(loadTimeoutWhat);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (loadCallback != null)
                {
                    loadCallback.onVideoAdLoadFail(error, placementId);
                }
            }
        });
    }

    /**
     * Posts a load failure without touching timers. It is used for filter rejections, which happen
     * before any timeout is scheduled.
     */
    private void postLoadFail(final WindMillError error)
    {
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (loadCallback != null)
                    {
                        loadCallback.onVideoAdLoadFail(error, placementId);
                    }
                }
            });
        }
    }

    /**
     * Serialises each recorded failure as its own single-entry map, for example [{"A-123":"<error
     * text>"}], in HashMap iteration order, using each error's toString.
     */
    private String buildFailureJson()
    {
        List<Map<String, String>> singleFailures = new ArrayList<>();
        Map<String, String> singleFailure;
        for (String key : failedResults.keySet())
        {
            singleFailure = new HashMap<>();
            singleFailure.put(key, failedResults.get(key).toString());
            singleFailures.add(singleFailure);
        }
        return JSONSerializer.Serialize(singleFailures);
    }

    @Override
    public void adapterDidInitSuccess(WMAdAdapter adapter, ADStrategy strategy)
    {
        WMLogUtil.i(WMLogUtil.TAG, "adapterDidInitSuccessWithStrategy() called with: " + "strategy = [" + strategy.getName() + "]");
        if (initCallback != null)
        {
            initCallback.adapterDidInitSuccessWithStrategy(strategy);
        }
    }

    @Override
    public void adapterDidInitFail(WMAdAdapter adapter, ADStrategy strategy, WMAdapterError e)
    {
        WMLogUtil.e(WMLogUtil.TAG, "adapterDidInitFailWithStrategy() called with: " + "strategy = [" + strategy.getName() + "], error = [" + e + "]");

        if (initCallback != null)
        {
            initCallback.adapterDidInitFailWithStrategy(strategy, e);
        }
    }

    /**
     * Tracks and reports the click with the scene from showAd, then refreshes adInfo on the main
     * thread before calling onVideoAdClicked.
     */
    @Override
    public void adapterDidAdClick(WMAdAdapter adapter, final ADStrategy strategy)
    {
        trackAdapterEvent("click", this.request, adapter, strategy, null);

        AdEventReporter.report("click", this.request, strategy, new AdEventReporter.ReportCallback()
        {
            @Override
            public void onBuildPoint(Object entity)
            {
                if (entity instanceof PointEntityWind)
                {
                    PointEntityWind pointEntityWind = (PointEntityWind) entity;
                    pointEntityWind.setScene_id(sceneId);
                    pointEntityWind.setScene_desc(sceneDesc);
                    pointEntityWind.setLoad_id(loadId);
                }
            }
        });
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateAdInfo(VideoAdLoader.this.request, strategy);
                if (playCallback != null)
                {
                    playCallback.onVideoAdClicked(adInfo);
                }
            }
        });
    }

    /**
     * Skips are neither reported nor passed on to PlayCallback.
     */
    @Override
    public void adapterDidSkipAd(WMAdAdapter adapter, ADStrategy strategy)
    {
    }

    /**
     * During bidding only the tracking step runs. After that, the strategy's timer is cancelled,
     * it is marked ready with the adapter's ready time, the controller is stopped and the strategy
     * joins the ready map. Only the first success while Loading switches to Ready, cancels the
     * whole-load timeout and posts onVideoAdLoadSuccess. Later successes, or successes after a
     * reset, are only recorded.
     */
    @Override
    public void adapterDidLoadAdSuccessAd(final WMAdAdapter adapter, final ADStrategy strategy)
    {
        WMLogUtil.i("adapterDidLoadAdSuccessAd() called with: " + "strategy = [" + strategy.getName() + "] " + biddingCallback);

        trackAdapterEvent("request_result", this.request, adapter, strategy, null);

        if (biddingCallback != null)
        {
            return;
        }

        handler.removeMessages(channelTimeoutWhat, strategy);

        if (adapter != null)
        {
            strategy.setReady(adapter.getAdapterReadyTime());
        }

        AdEventReporter.report("ready", request,strategy , new AdEventReporter.ReportCallback()
        {
            @Override
            public void onBuildPoint(Object entity)
            {
                if (entity instanceof PointEntityWind)
                {
                    PointEntityWind pointEntityWind = (PointEntityWind) entity;
                    pointEntityWind.setLoad_id(loadId);
                    if (concurrencyConfig != null)
                    {
                        pointEntityWind.setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        pointEntityWind.setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));
                    }
                }
            }
        });

        reportStrategyReady(this.request, strategies, strategy, loadId);
        if (loadController != null)
        {
            loadController.stopLoad();
        }
        if (readyStrategies != null)
        {
            readyStrategies.put(strategy.getADStrategyID(), strategy);
        }

        if (adStatus == AdStatus.AdStatusReady)
        {
            WMLogUtil.d("has send notify videoAd load success, don't do again");
            return;
        }
        if (adStatus != AdStatus.AdStatusLoading)
        {
            WMLogUtil.d("not do videoAd load ad");
            return;
        }

        adStatus = AdStatus.AdStatusReady;
        handler.removeMessages(loadTimeoutWhat);
        readyTimestamp = System.currentTimeMillis();

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (loadCallback != null)
                {
                    loadCallback.onVideoAdLoadSuccess(placementId);
                }
            }
        });
    }

    /**
     * Passes on the price only while bidding is active; otherwise it is only logged.
     */
    @Override
    public void adapterDidLoadBiddingPriceSuccess(WMAdAdapter adapter, ADStrategy strategy, int price)
    {
        WMLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: " + "strategy = [" + strategy.getName() + "], price = [" + price + "]");

        if (biddingCallback != null)
        {
            biddingCallback.onBiddingSuccess(strategy, price);
        }
    }

    /**
     * Every failure is reported. During bidding it only goes to the controller. Otherwise it is
     * recorded and the controller is told. A no-fill follows when the number of distinct failures
     * equals the number of strategies and the loader is still loading. For example, three
     * strategies with three failed keys end the round, but two keys do not.
     */
    @Override
    public void adapterDidFailToLoadAd(WMAdAdapter adapter, ADStrategy strategy, WMAdapterError e)
    {
        WMLogUtil.e("adapterDidFailToLoadAd() called with: strategy = [" + strategy.getName() + "], error = [" + e + "]");
        reportErrorEvent(strategy, e.getErrorCode(), e.getMessage());

        if (biddingCallback != null)
        {
            biddingCallback.onBiddingFail(strategy, e);
            return;
        }
        trackAdapterEvent("request_result", this.request, adapter, strategy, e);

        handler.removeMessages(channelTimeoutWhat, strategy);
        failedResults.put(strategy.getName() + "-" + strategy.getPlacement_id(), e);

        if (loadController != null)
        {
            loadController.notifyStrategyFailed(strategy);
        }

        if (failedResults.keySet().size() == strategies.size() && adStatus == AdStatus.AdStatusLoading)
        {
            readyTimestamp = 0;
            // All timers are cancelled before the failure is posted, so no strategy or whole-load
            // timeout can fire into the finished round.
            resetLoadState();

            handler.removeMessages(channelTimeoutWhat);
            handler.removeMessages(loadTimeoutWhat);

            // The no-fill error carries the JSON list of all failures of this round as its
            // message. failedResults is emptied after that list has been built.
            WindMillError nofill = WindMillError.ERROR_AD_NO_FILL;
            nofill.setMessage(buildFailureJson());

            failedResults.clear();

            reportNoFill(strategy, loadId, request, nofill.getErrorCode());

            notifyLoadFail(nofill);
        }
    }

    @Override
    public void adapterDidStartPlayingAd(WMAdAdapter adapter, final ADStrategy strategy)
    {
        trackAdapterEvent("impression", this.request, adapter, strategy, null);

        // Records the show for frequency capping and removes the strategy from the ready map, so
        // hasReadyAd and getReadyAdapter no longer offer it.
        FrequencyManager.getInstance().recordShow(new FreEntity(strategy.getChannel_id(), strategy.getPlacement_id()));

        if (readyStrategies.containsKey(strategy.getADStrategyID()))
        {
            readyStrategies.remove(strategy.getADStrategyID());
        }
        reportStrategyEvent("start", strategy);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateAdInfo(VideoAdLoader.this.request, strategy);
                if (playCallback != null)
                {
                    playCallback.onVideoAdPlayStart(adInfo);
                }
            }
        });

    }

    /**
     * The play error message is JSON of a single map from strategy name to adapter error. If
     * building it throws, the exception message is sent instead.
     */
    @Override
    public void adapterDidFailToPlayingAd(WMAdAdapter adapter, ADStrategy strategy, WMAdapterError e)
    {
        try
        {
            trackAdapterEvent("request_result", this.request, adapter, strategy, e);

            WindMillError playError = WindMillError.ERROR_AD_PLAY;
            Map<String, WMAdapterError> mapParams = new HashMap<>();
            mapParams.put(strategy.getName(), e);
            playError.setMessage(JSONSerializer.Serialize(mapParams));
            reportErrorEvent(strategy, e.getErrorCode(), e.getMessage());
            notifyPlayError(playError);

        } catch (Exception ex)
        {
            WindMillError error = WindMillError.ERROR_AD_PLAY;
            error.setMessage(ex.getMessage());
            notifyPlayError(error);
            ex.printStackTrace();
        }
    }

    /**
     * Play end is neither tracked nor reported. It only refreshes adInfo and calls
     * onVideoAdPlayEnd on the main thread.
     */
    @Override
    public void adapterDidPlayEndAd(WMAdAdapter adapter, final ADStrategy strategy)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateAdInfo(VideoAdLoader.this.request, strategy);
                if (playCallback != null)
                {
                    playCallback.onVideoAdPlayEnd(adInfo);
                }
            }
        });
    }

    @Override
    public void adapterDidRewardAd(WMAdAdapter adapter, final ADStrategy strategy, boolean isReward)
    {
        WMLogUtil.d("adapterDidRewardAd() called with: strategy = [" + strategy.getName() + "], isReward = [" + isReward + "]");
        // A reward point is reported only when isReward is true, but PlayCallback is always
        // called, with a WMRewardInfo that carries the flag.
        if (isReward)
        {
            AdEventReporter.report("reward", request, strategy, new AdEventReporter.ReportCallback()
            {
                @Override
                public void onBuildPoint(Object entity)
                {
                    if (entity instanceof PointEntityWind)
                    {
                        PointEntityWind pointEntityWind = (PointEntityWind) entity;
                        pointEntityWind.setScene_id(sceneId);
                        pointEntityWind.setScene_desc(sceneDesc);
                        pointEntityWind.setLoad_id(loadId);
                    }
                }
            });
        }

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateAdInfo(VideoAdLoader.this.request, strategy);
                if (playCallback != null)
                {
                    WMRewardInfo rewardInfo = new WMRewardInfo(isReward);
                    playCallback.onVideoAdReward(adInfo, rewardInfo);
                }
            }
        });

    }

    /**
     * Removes the lifecycle listener that showAd registered for this adapter. The status stays as
     * set by showAd, so the next loadAd goes through the filters instead of reusing an ad.
     */
    @Override
    public void adapterDidCloseAd(WMAdAdapter adapter, final ADStrategy strategy)
    {
        trackAdapterEvent("close", this.request, adapter, strategy, null);
        AdLifecycleManager.getInstance().removeLifecycleListener(adapter);
        readyTimestamp = 0;
        AdEventReporter.report("close", this.request, strategy, new AdEventReporter.ReportCallback()
        {
            @Override
            public void onBuildPoint(Object entity)
            {
                if (entity instanceof PointEntityWind)
                {
                    PointEntityWind pointEntityWind = (PointEntityWind) entity;
                    pointEntityWind.setLoad_id(loadId);
                    pointEntityWind.setScene_id(sceneId);
                    pointEntityWind.setScene_desc(sceneDesc);
                }
            }
        });
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateAdInfo(VideoAdLoader.this.request, strategy);
                if (playCallback != null)
                {
                    playCallback.onVideoAdClosed(adInfo);
                }
            }
        });
    }


    /**
     * Posts a play error to PlayCallback on the main thread with the fixed placement id.
     */
    private void notifyPlayError(final WindMillError error)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (playCallback != null)
                {
                    playCallback.onVideoAdPlayError(error, placementId);
                }
            }
        });

    }

    /**
     * Removes every pending handler message and posted runnable, destroys the adapter of each
     * known strategy after removing it as a lifecycle listener, and drops all three callbacks
     * before releaseResources. Any adapter event that still arrives afterwards finds the callbacks
     * null.
     */
    public void destroy()
    {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
        if (strategies != null)
        {
            Iterator<ADStrategy> iterator = strategies.iterator();
            while (iterator.hasNext())
            {
                ADStrategy strategy = iterator.next();
                WMAdAdapter adAdapter = this.getAdapter(strategy);
                if (adAdapter != null)
                {
                    WMLogUtil.i("controller destroy adAdapter " + adAdapter.getClass().getSimpleName());
                    AdLifecycleManager.getInstance().removeLifecycleListener(adAdapter);
                    adAdapter.destroy();
                }
            }

        }
        loadCallback = null;
        playCallback = null;
        initCallback = null;
        this.releaseResources();
    }

}
