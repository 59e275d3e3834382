/*
 * Describes one load request. The placement, user and ad type are fixed at construction, while the
 * options, load id, ad count and refresh flag can be set afterwards.
 */
package com.velrilio.sdk;

import java.util.Map;

public class WindMillAdRequest {

    private final String placementId;
    private final String userId;
    private final int adType;
    private Map<String, Object> options;
    private String loadId;
    /**
     * Defaults to 1 when setAdCount is never called.
     */
    private int adCount = 1;
    private boolean refreshRequest;

    public WindMillAdRequest(String placementId, String userId, Map<String, Object> options, int adType) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
        this.adType = adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUserId() {
        return userId;
    }

    public int getAdType() {
        return adType;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Object> options) {
        // Replaces the map entirely rather than merging into it.
        this.options = options;
    }

    public String getLoadId() {
        return loadId;
    }

    /**
     * Null until set, and AdInfo.fillData falls back to this value.
     */
    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public boolean isRefreshRequest() {
        return refreshRequest;
    }

    public void setRefreshRequest(boolean refreshRequest) {
        this.refreshRequest = refreshRequest;
    }
}
