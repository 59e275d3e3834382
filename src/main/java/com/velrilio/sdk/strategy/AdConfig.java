/*
 * Singleton that holds the strategy server's base URL and, for each placement, the last strategy
 * answer. Load timeout and load interval are read from that answer with defaults. AdLoadController
 * stores each answer with code 0 here through update.
 */
package com.velrilio.sdk.strategy;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 策略服务地址，以及各广告位最近一次下发的加载超时和加载间隔（毫秒）
 */
public class AdConfig {

    private static final int DEFAULT_LOAD_TIMEOUT = 10000;
    private static final long READY_AD_VALID_TIME = 30 * 60 * 1000L;

    private static AdConfig instance;

    /**
     * Taken from the velrilio.server.url system property, or empty when the property is unset;
     * request paths are appended directly to this value.
     */
    private String serverUrl = System.getProperty("velrilio.server.url", "");
    private final Map<String, JSONObject> placementConfigs = new HashMap<>();

    public static synchronized AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * A later answer for the same placement replaces the earlier one completely.
     */
    public synchronized void update(String placementId, JSONObject answer) {
        placementConfigs.put(placementId, answer);
    }

    /**
     * Without a stored answer or a load_timeout key, the timeout is 10000 ms.
     */
    public synchronized int getLoadTimeout(String placementId) {
        JSONObject config = placementConfigs.get(placementId);
        return config != null ? config.optInt("load_timeout", DEFAULT_LOAD_TIMEOUT) : DEFAULT_LOAD_TIMEOUT;
    }

    public synchronized long getLoadInterval(String placementId) {
        JSONObject config = placementConfigs.get(placementId);
        // Without a stored answer or a load_interval key, the interval is 0.
        return config != null ? config.optLong("load_interval") : 0;
    }

    public long getReadyAdValidTime() {
        return READY_AD_VALID_TIME;
    }
}
