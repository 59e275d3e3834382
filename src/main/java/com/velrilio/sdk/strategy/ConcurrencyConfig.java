/*
 * Reads the load model, concurrent count and refresh time from a strategy answer; a missing key
 * gives 0, except concurrent count, which defaults to 1.
 */
package com.velrilio.sdk.strategy;

import org.json.JSONObject;

/**
 * 并发加载设置，与策略服务下发的一致；refreshTime 以秒计
 */
public class ConcurrencyConfig {

    public final int loadModel;
    public final int concurrentCount;
    public final int refreshTime;

    public ConcurrencyConfig(JSONObject answer) {
        loadModel = answer.optInt("load_model");
        concurrentCount = answer.optInt("concurrent_count", 1);
        refreshTime = answer.optInt("refresh_time");
    }
}
