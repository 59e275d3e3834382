// Stand-in for the Sigmob ad SDK (com.sigmob.windad): what an ad load asks for.
package com.sigmob.windad;

import java.util.Map;

public class WindAdRequest {

    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;
    private Map<String, Object> extOptions;

    public WindAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setExtOptions(Map<String, Object> extOptions) {
        this.extOptions = extOptions;
    }

    @Override
    public String toString() {
        return "placement " + placementId + ", user " + userId + ", options " + options + ", ext " + extOptions;
    }
}
