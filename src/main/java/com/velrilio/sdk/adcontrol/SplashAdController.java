/*
 * Runs one splash ad placement on Android, from the load request to close or failure. loadAd
 * checks the load filters, arms a load timeout and starts an AdLoadController. Through its
 * callback, that controller drives the bidding phase and then the loading of each strategy by an
 * adapter. Adapters report back through the WMAdConnector methods here. The first success while
 * loading moves the status to ready and notifies the listener, then either presents at once or
 * waits for show. Failures are gathered per strategy until all have failed. The state is shared
 * across these calls (status, strategy lists, loadId, biddingCallback), and timeoutHandler both
 * fires the timeout and posts work to the main thread.
 */
package com.velrilio.sdk.adcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czhj.sdk.common.ClientMetadata;
import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.sdk.common.models.AdStatus;
import com.czhj.sdk.common.utils.AdLifecycleManager;
import com.czhj.sdk.common.utils.Dips;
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
import com.velrilio.sdk.splash.IWMSplashEyeAd;
import com.velrilio.sdk.splash.WMSplashAdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Inherits status, ad info, adapter lookup and report helpers from AdBaseManager. Passes itself as
 * the connector to each adapter it creates, so every adapter result comes back to the overrides
 * below.
 */
public class SplashAdController extends AdBaseManager implements WMAdConnector {

    /**
     * Host callbacks. Load success from loadAdOnly and every load failure are posted to the main
     * looper. Click, present and close are called directly from whichever adapter callback raised
     * them.
     */
    public interface SplashAdListener {

        /**
         * 广告加载成功
         *
         * @param placement
         */
        void onSplashAdSuccessLoad(String placement);

        /**
         * 广告加载失败
         *
         * @param windMillError
         * @param placement
         */
        void onSplashAdFailToLoad(
                WindMillError windMillError, String placement);

        /**
         * 广告展示
         *
         * @param adInfo
         */
        void onSplashAdSuccessPresent(AdInfo adInfo);

        /**
         * 广告被点击
         *
         * @param adInfo
         */
        void onSplashAdClicked(AdInfo adInfo);

        /**
         * 开屏被关闭
         *
         * @param adInfo
         * @param splashEyeAd
         */
        void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd splashEyeAd);
    }

    /**
     * One request object serves every load; startBidding and the adapter paths write the current
     * loadId into it each round.
     */
    private WMSplashAdRequest request;
    private SplashAdListener listener;
    private ViewGroup adContainer;
    /**
     * Replaced wholesale by onStrategiesReady; its size is the count that the all-failed check in
     * adapterDidFailToLoadAd compares against.
     */
    private List<ADStrategy> strategies;
    /**
     * Keyed by strategy name plus placement id, so a repeated failure of one strategy overwrites
     * its entry instead of counting twice.
     */
    private Map<String, WMAdapterError> loadErrors;
    /**
     * Strategies whose adapters reported a successful load in this round; getReadyStrategy still
     * re-checks expiry and adapter readiness.
     */
    private List<ADStrategy> readyStrategies;
    /**
     * Non-null only during the bidding phase. Set by onLoadBiddingPrice and cleared when
     * strategies are ready or on a strategy error. While set, adapter load results go to bidding
     * instead of the normal ready or fail handling.
     */
    private AdLoadController.BiddingCallback biddingCallback;
    private AdLoadController biddingController;
    /**
     * Milliseconds from AdConfig, used both as the handler delay and as the load_timeout option
     * handed to adapters.
     */
    private int loadTimeout;
    private Activity activity;
    /**
     * Overlay the ad draws into, built fresh by setupContainer or buildAppTitleLayout. reset hides
     * it unless auto-hide is disabled.
     */
    private RelativeLayout containerLayout;
    /**
     * Fresh UUID for each load round, stamped on every report point so events of one round can be
     * joined.
     */
    private String loadId = "";
    /**
     * True means the first success presents immediately. loadAdOnly clears it, and reset turns it
     * back on.
     */
    private boolean autoShow = true;
    private boolean disableAutoHide;
    /**
     * Epoch milliseconds of becoming ready, and zero whenever no ad is ready; loadAdOnly measures
     * reuse age from it.
     */
    private long loadedTime;
    /**
     * Set only by the app-title layout; presentAd draws into it in preference to containerLayout.
     */
    private RelativeLayout topLayout;
    private TextView titleView;
    private TextView descView;
    private ImageView iconView;
    /**
     * Becomes 1 when the request has no description, which drops the description line and shrinks
     * the icon from 80 to 60 dp.
     */
    private int layoutMode;
    /**
     * Guards notifyError so a load round raises at most one failure callback.
     */
    private boolean errorNotified = false;

    /**
     * Only stores collaborators and reads the auto-hide flag once. Nothing loads until loadAd or
     * loadAdOnly is called.
     */
    public SplashAdController(Activity activity, WMSplashAdRequest request, SplashAdListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
        this.disableAutoHide = this.request.isDisableAutoHideAd();
        this.strategies = new ArrayList<>();
        this.loadErrors = new HashMap<>();
        this.readyStrategies = new ArrayList<>();
        this.loadedTime = 0;
    }

    /**
     * 加载并展示开屏
     *
     * @param viewContainer 广告父容器，为null时使用getWindow().getDecorView()
     */
    public void loadAd(ViewGroup viewContainer) {
        // Cleared at the start of each load so this round can report its own failure even if the
        // previous round already did.
        errorNotified = false;
        // Without an activity the failure goes out with an empty placement id, and no filter,
        // timer or bidding is started.
        if (activity == null) {
            notifyError(WindMillError.ERROR_AD_REQUEST, "");
            // 记录过程错误，上报到后台
            reportError(null, WindMillError.ERROR_AD_REQUEST.getErrorCode(), "Activity is null");
            return;
        }
        // Only WindFilterKeepGoing proceeds to startLoad; each blocking result maps to one error
        // code sent through notifyError.
        FilterResult filterResult = checkLoadFilters(request);
        switch (filterResult) {
            case WindFilterKeepGoing:
                WMLogUtil.i("WindFilterKeepGoing");
                startLoad(viewContainer);
                break;
            case WindFilterInit:
                WMLogUtil.e("WindFilterInit");
                notifyError(WindMillError.ERROR_NOT_INIT, request.getPlacementId());
                break;
            case WindFilterParameter:
                WMLogUtil.e("WindFilterParameter");
                notifyError(WindMillError.ERROR_AD_REQUEST, "");
                break;
            case WindFilterGdpr:
                WMLogUtil.e("WindFilterGdpr");
                notifyError(WindMillError.ERROR_GDPR_DENIED, request.getPlacementId());
                break;
            case WindFilterLoadingBreak:
                WMLogUtil.e("WindFilterLoadingBreak " + request.getPlacementId());
                notifyError(WindMillError.ERROR_AD_LOAD_FAIL_LOADING, request.getPlacementId());
                break;
            case WindFilterLoadInterval:
                WMLogUtil.e("WindFilterLoadInterval " + request.getPlacementId());
                notifyError(WindMillError.ERROR_AD_LOAD_FAIL_INTERVAL, request.getPlacementId());
                break;
        }


    }

    /**
     * 开始加载广告
     */
    private void startLoad(ViewGroup origContainer) {
        // A null container keeps whatever adContainer was set before; setupContainer later falls
        // back to the window decor view.
        if (origContainer != null) {
            adContainer = origContainer;
        }
        // Must be Loading before any adapter can answer, because the success and failure callbacks
        // ignore results in every other state.
        adStatus = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(request.getUserId());
        loadTimeout = AdConfig.getInstance().getLoadTimeout(request.getPlacementId());
        // Dropping any pending timeout first leaves at most one armed. For example, with
        // loadTimeout 5000 the handler fires 5 s later unless a success or an error removes
        // message 1 sooner.
        timeoutHandler.removeMessages(1);
        timeoutHandler.sendEmptyMessageDelayed(1, loadTimeout);
        // Clearing results of the previous round keeps stale ready or failed strategies out of
        // this round's ready lookup and all-failed count.
        strategies.clear();
        readyStrategies.clear();
        loadErrors.clear();
        loadedTime = 0;
        startBidding();
    }

    /**
     * 单加载
     * 如果广告已经ready 且广告在有效期内 不执行加载
     */
    public void loadAdOnly() {
        // With auto-show off, the first success only notifies, and the host must call show to
        // display.
        autoShow = false;
        // Reuse path. If an ad is ready and younger than the valid time, no new load happens. For
        // example, validTime 1800000 with loadedTime 600000 ms ago passes, since 600000 < 1800000,
        // and success is reported again.
        if (isReady()) {
            long validTime = AdConfig.getInstance().getReadyAdValidTime();
            boolean isWithinValidTime = false;
            if (System.currentTimeMillis() - loadedTime < validTime) {
                isWithinValidTime = true;
            }
            WMLogUtil.i(WMLogUtil.TAG, "---------loadAdOnly--------" + "已ready广告是否在有效期" + ":" + validTime);
            if (isWithinValidTime) {
                //通知上层 广告加载成功
                reportCachedLoad(request);
                // Posted to the main looper so the listener runs on the main thread, after
                // loadAdOnly has returned.
                timeoutHandler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onSplashAdSuccessLoad(request.getPlacementId());
                        }
                    }
                });
            } else {
                // A stale ready ad is reloaded with a null container, which keeps the previously
                // stored container.
                loadAd(null);
            }
        } else {
            loadAd(null);
        }
    }


    /**
     * 表明广告是否已经准备就绪
     *
     * @return 如果广告加载成功并且为准备就绪，则返回True,否则返回False
     */
    public boolean isReady() {
        // Status alone is not enough: at least one strategy's adapter must still report ready and
        // unexpired, so an aged ad reads as not ready.
        return adStatus == AdStatus.AdStatusReady && getReadyStrategy() != null;
    }

    /**
     * 展示已经准备好的广告
     *
     * @param viewContainer
     */
    public void show(ViewGroup viewContainer) {
        // In auto-show mode presentAd already ran from the load success, so this call does
        // nothing.
        if (autoShow) {
            return;
        }
        // Any status other than Ready is reported and sent through notifyError, which also resets
        // the controller and destroys its adapters.
        if (adStatus != AdStatus.AdStatusReady) {
            reportError(null, WindMillError.ERROR_AD_NOT_READY.getErrorCode(), WindMillError.ERROR_AD_NOT_READY.getMessage());
            notifyError(WindMillError.ERROR_AD_NOT_READY, request.getPlacementId());
            return;
        }
        if (viewContainer != null) {
            adContainer = viewContainer;
        }
        presentAd();
    }

    /**
     * 展示广告
     */
    private void presentAd() {
        // The first ready strategy, in the order of strategies, is the one shown.
        final ADStrategy strategy = getReadyStrategy();
        final WMAdAdapter adapter = getAdapter(strategy);
        if (adapter == null) {
            reportError(null, WindMillError.ERROR_AD_NOT_READY.getErrorCode(), WindMillError.ERROR_AD_NOT_READY.getMessage());
            notifyError(WindMillError.ERROR_AD_NOT_READY, request.getPlacementId());
            return;
        }
        // System UI is hidden when an app title is set, because that layout covers the decor view,
        // or when no host container was given.
        boolean isSplashType = TextUtils.isEmpty(request.getAppTitle());
        if (!isSplashType || adContainer == null) {
            hideSystemUi();
        }
        // setupContainer builds the overlay invisible; it is made visible only here, right before
        // the adapter draws.
        setupContainer();
        if (containerLayout != null) {
            containerLayout.setVisibility(View.VISIBLE);
        }
        // Clearing the ready mark and loadedTime stops loadAdOnly from treating an ad already
        // shown as reusable.
        strategy.resetReady();
        loadedTime = 0;
        reportEvent("vopen", strategy);
        // Presentation is posted to the main thread. With the app-title layout the ad fills only
        // the area above the bottom bar.
        timeoutHandler.post(new Runnable() {
            @Override
            public void run() {
                if (topLayout != null) {
                    adapter.presentVideoAd(activity, topLayout, strategy);
                } else {
                    adapter.presentVideoAd(activity, containerLayout, strategy);
                }
            }
        });
        // Stopping the controller keeps remaining strategies from loading once one is on screen.
        if (biddingController != null) {
            biddingController.stopLoad();
        }
        // Playing makes later load callbacks fall into their not-loading branch, where they only
        // log.
        adStatus = AdStatus.AdStatusPlaying;
    }

    /**
     * Sends a named event tagged with loadId, the strategy's ecpm and play index, and the
     * concurrency settings when the controller has supplied them.
     */
    private void reportEvent(String eventName, ADStrategy strategy) {
        AdEventReporter.report(eventName, request, strategy, new AdEventReporter.ReportCallback() {
            public void onBuildPoint(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setLoad_id(loadId);
                    ((PointEntityWind) object).setEcpm(String.valueOf(strategy.getEcpm()));
                    ((PointEntityWind) object).setSub_category(String.valueOf(strategy.getPlayIndex()));
                    if (concurrencyConfig != null) {
                        ((PointEntityWind) object).setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        ((PointEntityWind) object).setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));
                    }
                }
            }
        });
    }

    /**
     * 开始竞价
     */
    private void startBidding() {
        // A new id for this round is written into the request before the load-request report, so
        // that report and every later point share it.
        loadId = UUID.randomUUID().toString();
        request.setLoadId(loadId);
        SplashAdController.this.reportLoadRequest(request);
        // Created once and reused on later loads. Its callback methods below are how the
        // controller asks this class to bid, load or fail strategies.
        if (biddingController == null)
            biddingController = new AdLoadController(new AdLoadController.AdLoadCallback() {

                @Override
                public void onNotifyBiddingResult(ADStrategy strategy, int price) {

                    // Tells an initialised adapter its bid outcome with false and the price. Any
                    // throwable is only printed so the controller continues.
                    try {
                        WMLogUtil.i("notifyBiddingResult: " + strategy.getName());
                        String adapterClassName = AdapterRegistry.getAdapterClassName(strategy);
                        if (TextUtils.isEmpty(adapterClassName)) {
                            return;
                        }
                        final WMAdAdapter adapter = createAdapter(request, strategy, adapterClassName, SplashAdController.this);
                        if (adapter != null && adapter.isInit()) {
                            adapter.notifyBiddingResult(false, strategy, price);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onLoadBiddingPrice(ADStrategy strategy, AdLoadController.BiddingCallback callback) {
                    // Storing the callback starts the bidding phase: from now on adapter results
                    // are forwarded to it until onStrategiesReady or an error clears it.
                    biddingCallback = callback;
                    loadBiddingAd(strategy);
                }

                @Override
                public void onLoadPassFilter(ADStrategy strategy) {
                    WMLogUtil.i(WMLogUtil.TAG, "---------adapterLoadPassFilter-------" + strategy.getName());
                    // Strategies passing the controller's filter are loaded through the normal,
                    // non-bidding path.
                    loadStrategy(strategy);
                }

                @Override
                public void onFrequencyFiltered(ADStrategy strategy) {
                    // A frequency-capped strategy is treated as a failed load, so it still counts
                    // toward the all-failed total.
                    adapterDidFailToLoadAd(null, strategy,
                            new WMAdapterError(WindMillError.ERROR_AD_LOAD_FRE_FILTER.getErrorCode(), WindMillError.ERROR_AD_LOAD_FRE_FILTER.getMessage()));

                }

                @Override
                public Map<String, String> onInitAndBidding(ADStrategy strategy) {
                    // Synchronous bid parameters; null when no adapter can be built, letting the
                    // controller skip that strategy.
                    return adapterBidding(strategy);
                }

                @Override
                public void onStrategiesReady(List<ADStrategy> _strategies, ConcurrencyConfig config) {
                    // Clearing the callback ends the bidding phase, so later adapter results go
                    // through the ready and fail handling. The controller's list becomes the
                    // strategies of this round.
                    if (biddingCallback != null) {
                        biddingCallback = null;
                    }
                    strategies = _strategies;
                    SplashAdController.this.concurrencyConfig = config;
                }

                @Override
                public void onLoadStrategyError(WindMillError windMillError, String placement) {
                    // A strategy lookup error ends the bidding phase and fails the whole load with
                    // the controller's error.
                    if (biddingCallback != null) {
                        biddingCallback = null;
                    }
                    notifyError(windMillError, request.getPlacementId());
                }
            });
        biddingController.load(request, 2);

    }

    /**
     * 执行竞价
     *
     * @param strategy
     * @return
     */
    public Map<String, String> adapterBidding(ADStrategy strategy) {
        // Returns null when no adapter class is registered, the adapter is missing or not
        // initialised, or anything throws; otherwise it returns the adapter's bidding map. The
        // options map is created if absent before the adapter reads the request.
        try {
            WMLogUtil.i("adapterInitAndBidding: " + strategy.getName());
            String adapterClassName = AdapterRegistry.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                return null;
            }
            final WMAdAdapter adapter = createAdapter(request, strategy, adapterClassName, this);
            if (adapter != null && adapter.isInit()) {
                Map<String, Object> options = request.getOptions();
                if (options == null) {
                    options = new HashMap<>();
                    request.setOptions(options);
                }
                request.setLoadId(loadId);
                strategy.setSig_load_id(loadId);
                return adapter.loadBidding(activity, request, strategy);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载竞价广告
     *
     * @param strategy
     */
    public void loadBiddingAd(final ADStrategy strategy) {
        // Every failure path, including a missing adapter or a throwable, answers through
        // biddingCallback.onBiddingFail so the controller can move on. A price arrives later
        // through adapterDidLoadBiddingPriceSuccess.
        try {
            WMLogUtil.i("adapterLoadBiddingPrice: " + strategy.getName());
            String adapterClassName = AdapterRegistry.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                if (biddingCallback != null) {
                    biddingCallback.onBiddingFail(strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
                return;
            }
            final WMAdAdapter adapter = createAdapter(request, strategy, adapterClassName, this);
            if (adapter != null && adapter.isInit()) {
                reportLoadPoint(strategy);
                Map<String, Object> options = request.getOptions();
                if (options == null) {
                    options = new HashMap<>();
                    request.setOptions(options);
                }
                request.setLoadId(loadId);
                strategy.setSig_load_id(loadId);
                // Request options are merged into the strategy before load_timeout is added, so
                // the adapter sees the same deadline as the handler.
                strategy.addOptions(request.getOptions());
                strategy.getOptions().put("load_timeout", loadTimeout);
                //添加生命周期的分发给adapter
                AdLifecycleManager.getInstance().addLifecycleListener(adapter);
                // The adapter load runs on the main thread and is passed true, where loadStrategy
                // passes false.
                timeoutHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadAd(activity, adContainer, request, strategy, true);
                    }
                });
            } else {
                if (biddingCallback != null) {
                    biddingCallback.onBiddingFail(strategy, new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
            }
        } catch (Throwable e) {
            if (biddingCallback != null) {
                biddingCallback.onBiddingFail(strategy, new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
            }
        }
    }

    /**
     * Builds the load point. load_type is "0" for auto-show and "1" for load-only. is_minor is "1"
     * when the user is not an adult, and is_unpersonalized is "1" when personalized ads are off.
     */
    private void reportLoadPoint(ADStrategy strategy) {
        AdEventReporter.report("load", request, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setLoad_id(loadId);
                    ((PointEntityWind) object).setLoad_type(autoShow ? "0" : "1");
                    ((PointEntityWind) object).setIs_out_sdk("1");
                    if (concurrencyConfig != null) {
                        ((PointEntityWind) object).setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        ((PointEntityWind) object).setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));
                    }
                    HashMap<String, String> recordOptions = new HashMap<>();
                    recordOptions.put("is_minor", PrivacyConfig.getInstance().isAdult() ? "0" : "1");
                    recordOptions.put("is_unpersonalized", !PrivacyConfig.getInstance().isPersonalizedAdvertisingOn() ? "1" : "0");
                    ((PointEntityWind) object).setOptions(recordOptions);
                }
            }
        });
    }

    /**
     * 加载策略
     *
     * @param strategy
     */
    private void loadStrategy(final ADStrategy strategy) {
        try {
            // Marked before any check, so the flag is set even when this strategy then fails.
            strategy.setLoaded(true);
            String adapterClassName = AdapterRegistry.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterClassName)) {
                adapterDidFailToLoadAd(null, strategy,
                        new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return;
            }
            final WMAdAdapter adapter = createAdapter(request, strategy, adapterClassName, this);
            if (adapter != null) {
                // An adapter older than the minimum version for its channel fails the strategy
                // without any load request.
                if (adapter.getAdapterVersion() < AdapterRegistry.getMinAdapterVersion(strategy.getChannel_id())) {
                    adapterDidFailToLoadAd(null, strategy,
                            new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_VERSION_ERROR.getErrorCode(), WindMillError.ERROR_AD_ADAPTER_VERSION_ERROR.getMessage()));
                    return;
                }
                reportLoadPoint(strategy);
                reportAdapterLoad(request, adapter, strategy, loadId);
                trackAdapterEvent("request", request, adapter,
                        strategy, null);
                // An adapter that already won bidding, for a strategy with a non-zero hb, is
                // reported loaded at once instead of being loaded a second time.
                if (adapter.isBiddingSuccess() && strategy.getHb() != 0) {
                    WMLogUtil.i("Load复用已经Bidding成功的的adapter:" + strategy.getName() + ":" + strategy.getPlacement_id());
                    adapterDidLoadAdSuccessAd(adapter, strategy);
                } else {
                    Map<String, Object> options = request.getOptions();
                    if (options == null) {
                        options = new HashMap<>();
                        request.setOptions(options);
                    }
                    request.setLoadId(loadId);
                    strategy.setSig_load_id(loadId);
                    strategy.addOptions(request.getOptions());
                    strategy.getOptions().put("load_timeout", loadTimeout);
                    //添加生命周期的分发给adapter
                    AdLifecycleManager.getInstance().addLifecycleListener(adapter);
                    timeoutHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.loadAd(activity, adContainer, request, strategy, false);
                        }
                    });
                }
            } else {
                adapterDidFailToLoadAd(null, strategy,
                        new WMAdapterError(WindMillError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), WindMillError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
        } catch (Throwable e) {
            // Any throwable becomes an ERROR_AD_REQUEST failure carrying the exception message and
            // counts like any other failed strategy.
            adapterDidFailToLoadAd(null, strategy,
                    new WMAdapterError(WindMillError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
        }
    }

    /**
     * 设置广告容器
     */
    private void setupContainer() {
        // The old overlay is detached first so repeated shows do not stack overlays in the
        // container.
        if (containerLayout != null && containerLayout.getParent() != null) {
            ((ViewGroup) containerLayout.getParent()).removeView(containerLayout);
        }
        // With an app title the split layout goes onto the decor view and ignores adContainer.
        // Otherwise a full-size overlay is added to adContainer, which defaults to the decor view.
        if (!TextUtils.isEmpty(request.getAppTitle())) {
            buildAppTitleLayout(activity);
        } else {
            if (adContainer == null) {
                adContainer = (ViewGroup) activity.getWindow().getDecorView();
            }
            containerLayout = new RelativeLayout(activity);
            containerLayout.setVisibility(View.INVISIBLE);
            containerLayout.setId(ClientMetadata.generateViewId());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adContainer.addView(containerLayout, layoutParams);
        }
    }

    /**
     * 开屏扩展布局(上下结构)
     */
    private void buildAppTitleLayout(Activity activity) {
        // Builds a full-screen overlay on the decor view: topLayout for the ad fills everything
        // above a 100 dp white bottom bar. That bar centres a block of the app icon plus title
        // and, when present, the description.
        containerLayout = new RelativeLayout(activity);
        containerLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(containerLayout, layoutParams);
        RelativeLayout bottomLayout = new RelativeLayout(activity);
        bottomLayout.setId(ClientMetadata.generateViewId());
        float dpHeight = 80;
        topLayout = new RelativeLayout(activity);
        topLayout.setId(ClientMetadata.generateViewId());
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // bottomLayout's id is assigned above so this rule can refer to it. Both views end up in
        // the same parent, which lets the rule resolve.
        topParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        bottomLayout.setBackgroundColor(Color.WHITE);
        // No description means the compact mode, where the icon and info block are 60 dp instead
        // of 80.
        if (TextUtils.isEmpty(request.getAppDesc())) {
            layoutMode = 1;
            dpHeight = 60;
        }
        RelativeLayout infoLayout = new RelativeLayout(activity);
        addAppIcon(infoLayout, dpHeight);
        LinearLayout textLayout = new LinearLayout(activity);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        addTitle(textLayout, request.getAppTitle());
        int margin = Dips.asIntPixels(10, activity);
        if (layoutMode != 1) {
            addDesc(textLayout, request.getAppDesc(), margin);
        }
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = margin;
        // Depends on addAppIcon having run first, since iconView supplies the anchor id.
        textParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        textParams.addRule(RelativeLayout.CENTER_VERTICAL, iconView.getId());
        infoLayout.addView(textLayout, textParams);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, Dips.dipsToIntPixels(dpHeight, activity));
        infoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomLayout.addView(infoLayout, infoParams);
        containerLayout.addView(topLayout, topParams);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Dips.dipsToIntPixels(100.0F, this.activity));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerLayout.addView(bottomLayout, bottomParams);

    }

    /**
     * 获取app icon
     *
     * @param c
     * @return
     */
    private Drawable getAppIcon(Context c) {
        // Loads the host application's own icon from its ApplicationInfo.
        ApplicationInfo info = c.getApplicationInfo();
        return info.loadIcon(c.getPackageManager());
    }

    /**
     * Square icon of size by size dp. FIT_XY stretches the drawable to fill it, and it is centred
     * vertically in the info row.
     */
    private void addAppIcon(RelativeLayout layout, float size) {
        iconView = new ImageView(activity);
        iconView.setId(ClientMetadata.generateViewId());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable drawable = this.getAppIcon(activity);
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Dips.dipsToIntPixels(size, activity), Dips.dipsToIntPixels(size, activity));
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(iconView, param);
    }

    /**
     * One-line title at 25 sp, at most 10 ems wide and ellipsized at the end, without font padding
     * so it aligns tightly with the icon.
     */
    private void addTitle(LinearLayout layout, String title) {
        titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setId(ClientMetadata.generateViewId());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#535353"));
        // 标题
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        titleView.setMaxEms(10);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        titleView.setPadding(0, 0, 0, 0);
        titleView.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(titleView, param);
    }

    /**
     * One-line grey description at 15 sp, at most 20 ems wide, separated from the title by the 10
     * dp margin.
     */
    private void addDesc(LinearLayout layout, String desc, int margin) {
        descView = new TextView(activity);
        descView.setText(desc);
        descView.setGravity(Gravity.CENTER);
        descView.setTextColor(Color.parseColor("#aaaaaa"));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        descView.setMaxEms(20);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setSingleLine();
        descView.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.topMargin = margin;
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(descView, param);
    }

    /**
     * 隐藏导航
     */
    private void hideSystemUi() {
        // Applied only from KitKat on, where SYSTEM_UI_FLAG_IMMERSIVE exists. The window
        // attributes hide the navigation bar and the fullscreen flag hides the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 获取加载成功的strategy
     *
     * @return
     */
    public ADStrategy getReadyStrategy() {
        // Walks strategies in order and returns the first one that loaded this round, is
        // unexpired, and whose adapter says it is ready; returns null when none qualify.
        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                if (readyStrategies.contains(strategy) && !strategy.isExpired()) {
                    WMAdAdapter adapter = getAdapter(strategy);
                    if (adapter != null && adapter.isReady(strategy)) {
                        return strategy;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each failure becomes its own one-entry map of key to error text, and the list is serialized
     * as JSON for the no-fill message.
     */
    private String serializeErrors() {
        List<Map<String, String>> errorList = new ArrayList<>();
        for (String key : loadErrors.keySet()) {
            Map<String, String> errorMap = new HashMap<>();
            errorMap.put(key, loadErrors.get(key).toString());
            errorList.add(errorMap);
        }
        return JSONSerializer.Serialize(errorList);
    }

    /**
     * Strategy is null for controller-level errors such as a timeout or a missing activity; the
     * point is still tagged with loadId.
     */
    private void reportError(ADStrategy strategy, int errorCode, String errorMessage) {
        AdEventReporter.reportError("error", request, strategy, errorCode, errorMessage, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setLoad_id(loadId);
                }
            }
        });
    }

    @Override
    public void adapterDidAdClick(WMAdAdapter adapter, ADStrategy strategy) {
        // updateAdInfo runs before the listener so adInfo describes the clicked strategy.
        trackAdapterEvent("click", request, adapter, strategy,
                null);
        updateAdInfo(request, strategy);
        if (listener != null)
            listener.onSplashAdClicked(adInfo);

        AdEventReporter.report("click", request, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setLoad_id(loadId);
                }
            }
        });
    }

    @Override
    public void adapterDidLoadBiddingPriceSuccess(WMAdAdapter adapter,
                                                  ADStrategy strategy, int price) {
        // Prices are forwarded only while the bidding phase is open; after it ends they are only
        // logged.
        WMLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + price + "]");
        if (biddingCallback != null) {
            biddingCallback.onBiddingSuccess(strategy, price);
        }
    }

    @Override
    public void adapterDidLoadAdSuccessAd(WMAdAdapter adapter,
                                          ADStrategy strategy) {
        // Handles a successful load. The ready report and readyStrategies entry happen for every
        // success, but only the first success while Loading notifies and may present.
        WMLogUtil.i("adapterDidLoadAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + biddingCallback);
        trackAdapterEvent("request_result", request,
                adapter, strategy, null);
        // During bidding a load success is only tracked; no ready report, ready mark or listener
        // call follows.
        if (biddingCallback != null)
            return;
        AdEventReporter.report("ready", request, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setLoad_id(loadId);
                    if (concurrencyConfig != null) {
                        ((PointEntityWind) object).setLoad_model(String.valueOf(concurrencyConfig.loadModel));
                        ((PointEntityWind) object).setConcurrent_count(String.valueOf(concurrencyConfig.concurrentCount));
                    }
                }
            }
        });

        reportStrategyReady(request, strategies, strategy, loadId);
        if (adapter != null) {
            strategy.setReady(adapter.getAdapterReadyTime());
            readyStrategies.add(strategy);
        }
        // Only Loading turns into Ready. A second success after the first lands in the else branch
        // but is still in readyStrategies as a fallback. Success after a timeout or show hits the
        // not-loading return.
        if (adStatus != AdStatus.AdStatusReady
                && adStatus != AdStatus.AdStatusClose) {
            if (adStatus != AdStatus.AdStatusLoading) {
                WMLogUtil.i("not do splashAd load ad");
                return;
            }
            adStatus = AdStatus.AdStatusReady;
            timeoutHandler.removeMessages(1);
            loadedTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onSplashAdSuccessLoad(request.getPlacementId());
            }
            // For channel ids 25 and 23 auto-show is forced on, so the ad presents now even after
            // loadAdOnly, and a later show call returns early.
            if (strategy.getChannel_id() == 25 || strategy.getChannel_id() == 23) {
                autoShow = true;
            }
            if (autoShow) {
                presentAd();
            }
        } else {
            WMLogUtil.i("has send notify splashAd load success, don't do again");
        }
    }

    @Override
    public void adapterDidFailToLoadAd(WMAdAdapter adapter,
                                       ADStrategy strategy, WMAdapterError error) {
        // The error is reported before the bidding check, so failures during bidding are recorded
        // too.
        WMLogUtil.e("adapterDidFailToLoadAd: strategy = [" + strategy.getName() + "], error = [" + error + "]");
        reportError(strategy, error.getErrorCode(), error.getMessage());
        // During bidding the failure only goes to the controller and does not count toward the
        // all-failed total.
        if (biddingCallback != null) {
            biddingCallback.onBiddingFail(strategy, error);
            return;
        }
        trackAdapterEvent("request_result", request,
                adapter, strategy, error);
        if (adStatus != AdStatus.AdStatusReady
                && adStatus != AdStatus.AdStatusClose) {
            if (adStatus != AdStatus.AdStatusLoading) {
                WMLogUtil.i("not do splashAd load ad");
                return;
            }
            // For example, with 3 strategies, 2 distinct failures give 2 < 3 and the controller is
            // told to try on. The third gives 3 and triggers no fill. With an empty list the first
            // failure already reports no fill.
            loadErrors.put(strategy.getName() + "-" + strategy.getPlacement_id(), error);
            WMLogUtil.i(WMLogUtil.TAG, "loadErrorADStrategy: " + loadErrors.size());
            if (loadErrors.size() < strategies.size()) {
                if (biddingController != null) {
                    biddingController.notifyStrategyFailed(strategy);
                }
            } else {
                // All ADStrategy failed
                WindMillError adError = WindMillError.ERROR_AD_NO_FILL;
                adError.setMessage(serializeErrors());
                reportNoFill(strategy, loadId, request, adError.getErrorCode());
                notifyError(adError, request.getPlacementId());
            }
        } else {
            WMLogUtil.i(WMLogUtil.TAG, "splash ad has ready or closed");
        }
    }

    @Override
    public void adapterDidStartPlayingAd(WMAdAdapter adapter,
                                         ADStrategy strategy) {

        // Impression is tracked, adInfo refreshed, and the show recorded for frequency counting
        // under channel and placement, before the host hears of it.
        trackAdapterEvent("impression", request,
                adapter, strategy, null);
        updateAdInfo(request, strategy);
        //保存展示信息
        FrequencyManager.getInstance().recordShow(new FreEntity(strategy.getChannel_id(), strategy.getPlacement_id()));
        reportEvent("start", strategy);

        if (listener != null) {
            listener.onSplashAdSuccessPresent(adInfo);
        }
    }

    @Override
    public void adapterDidFailToPlayingAd(WMAdAdapter adapter,
                                          ADStrategy strategy, WMAdapterError error) {

        // Formats the adapter's code and message as, for example, {error_code: 5, message: x};
        // notifyError then resets and destroys the adapters.
        trackAdapterEvent("request_result", request,
                adapter, strategy, error);
        WindMillError playError = WindMillError.ERROR_AD_PLAY;
        String message = String.format("{error_code: %s, message: %s}",
                error.getErrorCode(), error.getMessage());
        WMLogUtil.e("adapterDidFailToPlayingAd: " + message);
        playError.setMessage(message);
        reportError(strategy, error.getErrorCode(), error.getMessage());
        notifyError(playError, request.getPlacementId());
    }

    @Override
    public void adapterDidCloseAd(WMAdAdapter adapter, ADStrategy strategy) {
        // The listener gets the adapter's splash eye ad before reset destroys every adapter of
        // this round.
        trackAdapterEvent("close", request,
                adapter, strategy, null);
        updateAdInfo(request, strategy);
        if (listener != null) {
            listener.onSplashClosed(adInfo, adapter.getSplashEyeAd());
        }

        AdEventReporter.report("close", request, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setLoad_id(loadId);
                }
            }
        });

        reset();
    }

    @Override
    public void adapterDidInitSuccess(WMAdAdapter adapter, ADStrategy strategy) {


    }

    @Override
    public void adapterDidInitFail(WMAdAdapter adapter, ADStrategy strategy, WMAdapterError error) {

    }

    @Override
    public void adapterDidPlayEndAd(WMAdAdapter adapter, ADStrategy strategy) {

    }


    @Override
    public void adapterDidRewardAd(WMAdAdapter adapter, ADStrategy strategy, boolean isReward) {

    }


    /**
     * Main-looper handler. Message 1 is the load timeout, and the same handler posts adapter calls
     * and listener callbacks onto the main thread.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                WMLogUtil.e("splash load timeout");
                reportError(null, WindMillError.ERROR_LOAD_AD_TIME_OUT.getErrorCode(), WindMillError.ERROR_LOAD_AD_TIME_OUT.getMessage());
                // Close is set before stopping, so any adapter result arriving meanwhile is
                // ignored. notifyError then resets the status to None.
                SplashAdController.this.adStatus = AdStatus.AdStatusClose;
                if (biddingController != null) {
                    biddingController.stopLoad();
                }
                reportLoadTimeout(SplashAdController.this.request, strategies, loadId);
                notifyError(WindMillError.ERROR_LOAD_AD_TIME_OUT, request.getPlacementId());
            }
        }
    };

    /**
     * Logs every call, but only the first per round removes the timeout, posts the failure to the
     * listener and resets.
     */
    private void notifyError(final WindMillError error, final String placementId) {
        WMLogUtil.e("onSplashError: " + error + " :placementId: " + placementId);
        if (!errorNotified) {
            timeoutHandler.removeMessages(1);
            timeoutHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSplashAdFailToLoad(error, placementId);
                    }

                }
            });
            reset();
            // Set after reset, which clears the flag, so later errors in the same round are
            // dropped until the next loadAd.
            errorNotified = true;
        }
    }

    /**
     * Returns to the idle state: status None, auto-show on, overlay hidden unless disabled. Every
     * strategy of the round loses its ready mark and has its adapter unregistered and destroyed
     * before releaseResources runs.
     */
    private void reset() {
        loadedTime = 0;
        adStatus = AdStatus.AdStatusNone;
        autoShow = true;
        errorNotified = false;
        if (!disableAutoHide) {
            if (containerLayout != null) {
                containerLayout.setVisibility(View.GONE);
            }
        }
        if (strategies != null) {
            for (ADStrategy strategy : strategies) {
                strategy.resetReady();
                WMAdAdapter adAdapter = getAdapter(strategy);
                if (adAdapter != null) {
                    WMLogUtil.i(WMLogUtil.TAG, "controller destroy adAdapter" + " destroy:" + adAdapter.getClass().getSimpleName());
                    //移除分发给adapter的生命周期
                    AdLifecycleManager.getInstance().removeLifecycleListener(adAdapter);
                    adAdapter.destroy();
                }
            }
        }
        releaseResources();
    }

    /**
     * 跳过上报
     *
     * @param adapter
     * @param strategy
     */
    @Override
    public void adapterDidSkipAd(WMAdAdapter adapter, ADStrategy strategy) {
        // Only reports the skip with loadId; status and adapters are untouched here.
        AdEventReporter.report("skip", request, strategy, new AdEventReporter.ReportCallback() {
            @Override
            public void onBuildPoint(Object object) {
                if (object instanceof PointEntityWind) {
                    ((PointEntityWind) object).setLoad_id(loadId);
                }
            }
        });
    }

}
