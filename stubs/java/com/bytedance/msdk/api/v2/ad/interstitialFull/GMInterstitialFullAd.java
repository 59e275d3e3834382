// Stand-in for the CSJ mediation SDK (com.bytedance.msdk): a full-screen interstitial for one ad unit, filled by one
// network ("pangle") at that unit. Loading answers on the main thread; showing reports show, reward verify (with the
// adnName), video complete and close in that order.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GMInterstitialFullAd {

    private static final String ADN_NAME = "pangle";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final List<String> adLoadInfoList = new ArrayList<>();
    private GMInterstitialFullAdListener listener;
    private GMAdEcpmInfo showEcpm;
    private boolean ready;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(final GMInterstitialFullAdLoadCallback callback) {
        handler.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                adLoadInfoList.add(ADN_NAME + ": ad unit id is empty");
                callback.onInterstitialFullLoadFail(new AdError(40001, "ad unit id is empty"));
                return;
            }
            ready = true;
            adLoadInfoList.add(ADN_NAME + ": loaded " + adUnitId);
            callback.onInterstitialFullAdLoad();
            callback.onInterstitialFullCached();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        final boolean canShow = ready && activity != null;
        if (canShow) {
            showEcpm = getBestEcpm();
        }
        ready = false;
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!canShow) {
                listener.onInterstitialFullShowFail(new AdError(40002, "ad is not ready"));
                return;
            }
            Map<String, Object> customData = new HashMap<>();
            customData.put("adnName", ADN_NAME);
            listener.onInterstitialFullShow();
            listener.onRewardVerify(new RewardItem(customData));
            listener.onVideoComplete();
            listener.onInterstitialFullClosed();
        });
    }

    public GMAdEcpmInfo getBestEcpm() {
        return ready ? new GMAdEcpmInfo(ADN_NAME, adUnitId, "0") : null;
    }

    public GMAdEcpmInfo getShowEcpm() {
        return showEcpm;
    }

    public List<String> getAdLoadInfoList() {
        return Collections.unmodifiableList(adLoadInfoList);
    }
}
