/*
 * Snapshots what the app is told about an ad. The network fields are copied from an ADStrategy at
 * construction, and the app-side fields come from the request through fillData.
 */
package com.velrilio.sdk.models;

import com.velrilio.sdk.WindMillAdRequest;

/**
 * 告诉 app 的广告信息
 */
public class AdInfo {

    private final int networkId;
    private final String networkName;
    private final String networkPlacementId;
    private final int eCPM;
    private String loadId;
    private String placementId;
    private String userId;
    private int adType;

    /**
     * Copies the values once, so later changes to the strategy do not show up here.
     */
    public AdInfo(ADStrategy strategy) {
        networkId = strategy.getChannel_id();
        networkName = strategy.getName();
        networkPlacementId = strategy.getPlacement_id();
        eCPM = strategy.getEcpm();
        loadId = strategy.getSig_load_id();
    }

    /**
     * A null request leaves the placement, the user and the ad type unset. The request's load id
     * is used only when the strategy had none.
     */
    public void fillData(WindMillAdRequest request) {
        if (request != null) {
            placementId = request.getPlacementId();
            userId = request.getUserId();
            adType = request.getAdType();
            if (loadId == null) {
                loadId = request.getLoadId();
            }
        }
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public int geteCPM() {
        return eCPM;
    }

    public String getLoadId() {
        return loadId;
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

    @Override
    public String toString() {
        return "AdInfo{networkId=" + networkId + ", networkName=" + networkName + ", networkPlacementId=" + networkPlacementId
                + ", eCPM=" + eCPM + ", loadId=" + loadId + ", placementId=" + placementId + ", userId=" + userId + ", adType=" + adType + "}";
    }
}
