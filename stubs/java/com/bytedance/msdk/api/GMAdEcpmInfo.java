// Stand-in for the CSJ mediation SDK (com.bytedance.msdk): which network filled an ad, and at what eCPM.
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {

    private final String adnName;
    private final String adNetworkRitId;
    private final String preEcpm;

    public GMAdEcpmInfo(String adnName, String adNetworkRitId, String preEcpm) {
        this.adnName = adnName;
        this.adNetworkRitId = adNetworkRitId;
        this.preEcpm = preEcpm;
    }

    public String getAdnName() {
        return adnName;
    }

    public String getAdNetworkRitId() {
        return adNetworkRitId;
    }

    public String getPreEcpm() {
        return preEcpm;
    }

    @Override
    public String toString() {
        return "GMAdEcpmInfo{adnName=" + adnName + ", adNetworkRitId=" + adNetworkRitId + ", preEcpm=" + preEcpm + "}";
    }
}
