// Stand-in for the Sigmob ad SDK (com.sigmob.windad): whether a reward video earned its reward.
package com.sigmob.windad.rewardVideo;

public class WindRewardInfo {

    private final boolean isReward;

    public WindRewardInfo(boolean isReward) {
        this.isReward = isReward;
    }

    public boolean isReward() {
        return isReward;
    }

    @Override
    public String toString() {
        return "WindRewardInfo{isReward=" + isReward + "}";
    }
}
