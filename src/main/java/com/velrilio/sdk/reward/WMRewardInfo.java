/*
 * Carries one immutable reward flag, passed to onVideoAdReward.
 */
package com.velrilio.sdk.reward;

public class WMRewardInfo {

    private final boolean isReward;

    public WMRewardInfo(boolean isReward) {
        this.isReward = isReward;
    }

    public boolean isReward() {
        return isReward;
    }
}
