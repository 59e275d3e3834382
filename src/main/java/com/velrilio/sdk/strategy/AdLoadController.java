/*
 * Drives the ad load for one placement. It posts to the strategy server on a worker thread, then
 * runs server-side bidding for hb strategies with bid_type 0. Next comes client-side bidding, one
 * bidder at a time, for bid_type 1. The remaining strategies are sorted by eCPM from high to low
 * and handed to the callback concurrentCount at a time. Callers report a failed strategy with
 * notifyStrategyFailed, which starts the next one. Worker results return to the main thread
 * through postMain, which drops stale or stopped steps.
 */
package com.velrilio.sdk.strategy;

import android.os.Handler;
import android.os.Looper;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 向策略服务取广告位的策略，做头部竞价，再按 eCPM 从高到低、每次 concurrentCount 个地交给控制器加载
 */
public class AdLoadController {

    public interface AdLoadCallback {

        Map<String, String> onInitAndBidding(ADStrategy strategy);

        void onLoadBiddingPrice(ADStrategy strategy, BiddingCallback callback);

        void onNotifyBiddingResult(ADStrategy strategy, int price);

        void onStrategiesReady(List<ADStrategy> strategies, ConcurrencyConfig config);

        void onLoadPassFilter(ADStrategy strategy);

        void onFrequencyFiltered(ADStrategy strategy);

        void onLoadStrategyError(WindMillError error, String msg);
    }

    public interface BiddingCallback {

        void onBiddingSuccess(ADStrategy strategy, int price);

        void onBiddingFail(ADStrategy strategy, WMAdapterError error);
    }

    private static final int HTTP_TIMEOUT = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdLoadCallback callback;
    private WindMillAdRequest request;
    /**
     * Strategies to load, sorted by eCPM once bidding ends; loadWithLastStrategy reuses this list.
     */
    private List<ADStrategy> strategies = new ArrayList<>();
    private ConcurrencyConfig config;
    /**
     * Client bidders still waiting for their price request; this list is rebuilt every round.
     */
    private List<ADStrategy> bidders = new ArrayList<>();
    /**
     * Bidders that answered but were outbid; each one receives the winning price in finishBidding.
     */
    private List<ADStrategy> biddingLosers = new ArrayList<>();
    private ADStrategy bestBidder;
    /**
     * Highest client bid so far; stays 0 until some bidder succeeds.
     */
    private int bestPrice;
    /**
     * Position of the next strategy that startNext hands out.
     */
    private int nextIndex;
    /**
     * Incremented by every load and loadWithLastStrategy; a posted step keeps the value it started
     * with and runs only while that value still matches.
     */
    private int loadSeq;
    private boolean stopped;

    public AdLoadController(AdLoadCallback callback) {
        this.callback = callback;
    }

    public void load(final WindMillAdRequest request, final int adType) {
        this.request = request;
        this.stopped = false;
        final int seq = ++loadSeq;
        final JSONObject body = new JSONObject();
        // A JSONException here is only logged, and the request is sent with whichever fields were
        // already set.
        try {
            body.put("app_id", WindMillAd.sharedAds().getAppId());
            body.put("placement_id", request.getPlacementId());
            body.put("ad_type", adType);
            body.put("user_id", request.getUserId());
            body.put("load_id", request.getLoadId());
        } catch (JSONException e) {
            WMLogUtil.e("strategy request " + e.getMessage());
        }
        // Network work runs off the main thread; both success and failure return through postMain.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject answer = postJson("/strategy", body);
                    // A missing code reads as -1, so any answer whose code is not 0 counts as a
                    // failure and ends as ERROR_AD_REQUEST.
                    if (answer.optInt("code", -1) != 0) {
                        throw new IOException("strategy code " + answer.optInt("code", -1) + ": " + answer.optString("message"));
                    }
                    // The answer is cached before the strategies are parsed, so its timeout and
                    // interval apply even if parsing throws afterwards.
                    AdConfig.getInstance().update(request.getPlacementId(), answer);
                    final List<ADStrategy> list = new ArrayList<>();
                    JSONArray array = answer.optJSONArray("strategies");
                    // A missing strategies array gives an empty list, which passes through both
                    // bidding stages and ends as ERROR_AD_NO_FILL.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        list.add(new ADStrategy(array.getJSONObject(i), adType));
                    }
                    postMain(seq, new Runnable() {
                        @Override
                        public void run() {
                            serverBidding(seq, list, new ConcurrencyConfig(answer));
                        }
                    });
                } catch (final Exception e) {
                    WMLogUtil.e("strategy request fail " + e);
                    postMain(seq, new Runnable() {
                        @Override
                        public void run() {
                            notifyError(WindMillError.ERROR_AD_REQUEST, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Restarts from the strategies and config kept by the last round, with no network request and
     * no bidding; bumping loadSeq drops any steps still pending from an earlier load.
     */
    public void loadWithLastStrategy() {
        stopped = false;
        loadSeq++;
        if (config == null) {
            notifyError(WindMillError.ERROR_AD_REQUEST, "no last strategy");
            return;
        }
        startStrategies();
    }

    /**
     * Blocks further startNext calls and drops pending posted steps; requests already on the
     * network keep running, but their results are discarded.
     */
    public void stopLoad() {
        stopped = true;
    }

    /**
     * Gives up one slot to the next strategy in line, or does nothing when the list is used up or
     * loading is stopped.
     */
    public void notifyStrategyFailed(ADStrategy strategy) {
        WMLogUtil.i("strategy failed " + strategy.getName() + ", load next");
        startNext();
    }

    /**
     * S2S 竞价：渠道给出 token，服务端出价；没有 token 或没有出价的策略不再加载
     */
    private void serverBidding(final int seq, final List<ADStrategy> list, final ConcurrencyConfig config) {
        final Map<ADStrategy, Map<String, String>> tokens = new LinkedHashMap<>();
        // Runs on the main thread: each hb strategy with bid_type 0 is asked for a token, and any
        // strategy without one is removed before any bid request.
        for (Iterator<ADStrategy> iterator = list.iterator(); iterator.hasNext(); ) {
            ADStrategy strategy = iterator.next();
            if (strategy.getHb() == 1 && strategy.getBid_type() == 0) {
                Map<String, String> token = callback.onInitAndBidding(strategy);
                if (token == null || token.isEmpty()) {
                    WMLogUtil.e("no bidding token, drop " + strategy.getName());
                    iterator.remove();
                } else {
                    tokens.put(strategy, token);
                }
            }
        }
        // With no tokens there is nothing to send, so client bidding starts at once.
        if (tokens.isEmpty()) {
            clientBidding(list, config);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bids are requested one after another on one worker thread. An ecpm of 0 or less,
                // a missing ecpm, or any error removes the strategy. Example: an ecpm of 120 sets
                // eCPM 120 and an HB response priced "120" in CNY.
                for (Map.Entry<ADStrategy, Map<String, String>> entry : tokens.entrySet()) {
                    ADStrategy strategy = entry.getKey();
                    try {
                        JSONObject body = new JSONObject();
                        body.put("placement_id", request.getPlacementId());
                        body.put("channel_id", strategy.getChannel_id());
                        body.put("network_placement_id", strategy.getPlacement_id());
                        body.put("tokens", new JSONObject(entry.getValue()));
                        JSONObject answer = postJson("/bid", body);
                        int price = answer.optInt("ecpm");
                        if (price > 0) {
                            strategy.setEcpm(price);
                            strategy.setHbResponse(new ADStrategy.HBResponse(String.valueOf(price), "CNY", request.getLoadId(), answer.optString("response_str")));
                            continue;
                        }
                    } catch (Exception e) {
                        WMLogUtil.e("bid request fail " + e);
                    }
                    WMLogUtil.e("no bid, drop " + strategy.getName());
                    list.remove(strategy);
                }
                // The filtered list reaches client bidding only if this load is still current and
                // not stopped.
                postMain(seq, new Runnable() {
                    @Override
                    public void run() {
                        clientBidding(list, config);
                    }
                });
            }
        }).start();
    }

    /**
     * 客户端竞价：逐个取渠道价格，价高者留下，其余的得到竞败通知后离开
     */
    private void clientBidding(List<ADStrategy> list, ConcurrencyConfig config) {
        // Resets all per-round state; once the client bidders are taken out, the list holds only
        // the strategies that load directly.
        this.config = config;
        this.strategies = list;
        this.bidders = new ArrayList<>();
        this.biddingLosers = new ArrayList<>();
        this.bestBidder = null;
        this.bestPrice = 0;
        for (ADStrategy strategy : list) {
            if (strategy.getHb() == 1 && strategy.getBid_type() == 1) {
                bidders.add(strategy);
            }
        }
        list.removeAll(bidders);
        // Passes the current loadSeq, so callbacks from this chain are dropped once a newer load
        // starts.
        nextBidder(loadSeq);
    }

    /**
     * Asks bidders for a price strictly one at a time; every answer posts the next request to the
     * main thread instead of calling it directly.
     */
    private void nextBidder(final int seq) {
        if (bidders.isEmpty()) {
            finishBidding();
            return;
        }
        final ADStrategy bidder = bidders.remove(0);
        callback.onLoadBiddingPrice(bidder, new BiddingCallback() {
            private boolean answered;

            @Override
            public void onBiddingSuccess(ADStrategy strategy, int price) {
                // Ignores an answer for a different strategy and any second answer, so one bidder
                // can never advance the chain twice.
                if (strategy != bidder || answered) {
                    return;
                }
                answered = true;
                // Only a strictly higher price replaces the leader, and the old leader moves to
                // the losers; a tie keeps the earlier bidder. Example: bids of 100, 150 and 150
                // leave the first 150 on top, with 100 and the second 150 as losers.
                if (bestBidder == null || price > bestPrice) {
                    if (bestBidder != null) {
                        biddingLosers.add(bestBidder);
                    }
                    bestBidder = strategy;
                    bestPrice = price;
                } else {
                    biddingLosers.add(strategy);
                }
                postNextBidder(seq);
            }

            @Override
            public void onBiddingFail(ADStrategy strategy, WMAdapterError error) {
                if (strategy != bidder || answered) {
                    return;
                }
                answered = true;
                // A failed bidder is neither winner nor loser, so it gets no bidding-result
                // notice.
                WMLogUtil.e("bidding fail " + strategy.getName() + " " + error);
                postNextBidder(seq);
            }
        });
    }

    private void postNextBidder(final int seq) {
        postMain(seq, new Runnable() {
            @Override
            public void run() {
                nextBidder(seq);
            }
        });
    }

    /**
     * Only the winning client bidder rejoins the list, carrying its bid as eCPM. Losers exist only
     * when there is a winner, so each loser is told a real winning price.
     */
    private void finishBidding() {
        if (bestBidder != null) {
            bestBidder.setEcpm(bestPrice);
            strategies.add(bestBidder);
        }
        for (ADStrategy loser : biddingLosers) {
            callback.onNotifyBiddingResult(loser, bestPrice);
        }
        // Sorts by eCPM from high to low and stores each position as the play index. Example:
        // eCPMs of 50, 200 and 120 become 200, 120 and 50, with indexes 0, 1 and 2.
        strategies.sort((a, b) -> b.getEcpm() - a.getEcpm());
        for (int i = 0; i < strategies.size(); i++) {
            strategies.get(i).setPlayIndex(i);
        }
        startStrategies();
    }

    private void startStrategies() {
        if (strategies.isEmpty()) {
            notifyError(WindMillError.ERROR_AD_NO_FILL, "no strategy for " + request.getPlacementId());
            return;
        }
        callback.onStrategiesReady(strategies, config);
        nextIndex = 0;
        // Fills concurrentCount slots at once, and at least one even when the config gives 0 or
        // less. With 3 slots and 2 strategies, the third call does nothing.
        for (int i = 0; i < Math.max(1, config.concurrentCount); i++) {
            startNext();
        }
    }

    private void startNext() {
        if (stopped || nextIndex >= strategies.size()) {
            return;
        }
        ADStrategy strategy = strategies.get(nextIndex++);
        // A strategy at its daily show limit goes to onFrequencyFiltered instead of being loaded,
        // but it still uses up its index.
        if (FrequencyManager.getInstance().isLimitReached(strategy)) {
            callback.onFrequencyFiltered(strategy);
        } else {
            callback.onLoadPassFilter(strategy);
        }
    }

    private void notifyError(WindMillError error, String msg) {
        error.setMessage(msg);
        callback.onLoadStrategyError(error, msg);
    }

    /**
     * The stale-or-stopped check runs when the runnable executes on the main thread, not when it
     * is posted, so a load or stop in between drops it.
     */
    private void postMain(final int seq, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seq == loadSeq && !stopped) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Blocking POST of a JSON body to the server URL plus path, with 5 s connect and read
     * timeouts. Any status other than 200 throws IOException, and the connection is disconnected
     * in every case.
     */
    private static JSONObject postJson(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AdConfig.getInstance().getServerUrl() + path).openConnection();
        try {
            connection.setConnectTimeout(HTTP_TIMEOUT);
            connection.setReadTimeout(HTTP_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
