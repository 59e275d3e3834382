// Stand-in for the Sigmob ad SDK (com.sigmob.windad): what its ad types share. A load checks its request and
// answers on the main thread; the price it reports is the bid floor it was given.
package com.sigmob.windad;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public abstract class WindBaseAd {

    protected static final String TAG = "WindAds";

    protected final WindAdRequest request;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected boolean destroyed;
    private int bidFloor;
    private String currency;

    protected WindBaseAd(WindAdRequest request) {
        this.request = request;
    }

    /**
     * @return null when the load can go on, else the error to report
     */
    protected WindAdError checkLoad(boolean bidding, String bidResponse) {
        destroyed = false;
        Log.i(TAG, getClass().getSimpleName() + " load " + request + (bidding ? ", bid response " + bidResponse : ""));
        if (!WindAds.sharedAds().isInit()) {
            return new WindAdError(600000, "sdk not started");
        }
        if (request.getPlacementId() == null || request.getPlacementId().isEmpty()) {
            return new WindAdError(600001, "placement id is empty");
        }
        if (bidding && (bidResponse == null || bidResponse.isEmpty())) {
            return new WindAdError(600002, "bid response is empty");
        }
        return null;
    }

    public void setBidFloor(int bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getEcpm() {
        return String.valueOf(bidFloor);
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
        Log.i(TAG, getClass().getSimpleName() + " " + request.getPlacementId() + " sendWinNotificationWithInfo " + info + " " + currency);
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
        Log.i(TAG, getClass().getSimpleName() + " " + request.getPlacementId() + " sendLossNotificationWithInfo " + info + " " + currency);
    }

    public void destroy() {
        destroyed = true;
    }
}
