// Stand-in for the Sigmob ad SDK (com.sigmob.windad): a reward video. Loading readies it on the main thread;
// showing it reports start, end, reward and close in that order.
package com.sigmob.windad.rewardVideo;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindBaseAd;

import java.util.Map;

public class WindRewardVideoAd extends WindBaseAd {

    private WindRewardVideoAdListener listener;
    private boolean ready;

    public WindRewardVideoAd(WindRewardAdRequest request) {
        super(request);
    }

    public void setWindRewardVideoAdListener(WindRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load(false, null);
    }

    public void loadAd(String bidResponse) {
        load(true, bidResponse);
    }

    private void load(boolean bidding, String bidResponse) {
        final WindAdError error = checkLoad(bidding, bidResponse);
        final String placementId = request.getPlacementId();
        ready = false;
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (error != null) {
                listener.onRewardAdLoadError(error, placementId);
                return;
            }
            ready = true;
            listener.onRewardAdPreLoadSuccess(placementId);
            listener.onRewardAdLoadSuccess(placementId);
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void setBidEcpm(int ecpm) {
        setBidFloor(ecpm);
    }

    public void show(Map<String, String> options) {
        final String placementId = request.getPlacementId();
        final boolean canShow = isReady();
        ready = false;
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!canShow) {
                listener.onRewardAdPlayError(new WindAdError(600100, "ad is not ready"), placementId);
                return;
            }
            // Unlike the real SDK, no video plays here: start, end, reward and close all fire back
            // to back in this one task, and the reward is always granted.
            listener.onRewardAdPlayStart(placementId);
            listener.onRewardAdPlayEnd(placementId);
            listener.onRewardAdRewarded(new WindRewardInfo(true), placementId);
            listener.onRewardAdClosed(placementId);
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        ready = false;
    }
}
