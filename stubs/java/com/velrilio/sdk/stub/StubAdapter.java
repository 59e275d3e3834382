// Stand-in for a second ad network's SDK (see StubBannerAdapter and StubSplashAdapter): what its adapters share.
// The network needs no start-up, takes no part in bidding, and answers on the main thread.
package com.velrilio.sdk.stub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.base.WMAdAdapter;
import com.velrilio.sdk.base.WMAdBaseConnector;
import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;

import java.util.Map;

public abstract class StubAdapter extends WMAdAdapter {

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected WMAdConnector connector;
    protected long readyTime;

    @Override
    public void initWithAdConnector(WMAdBaseConnector connector) {
        this.connector = (WMAdConnector) connector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy strategy) {
        WMLogUtil.i(getClass().getSimpleName() + " init " + strategy.getPlacement_id());
    }

    @Override
    public void notifyBiddingResult(boolean isWin, ADStrategy strategy, int ecpm) {
        WMLogUtil.i(getClass().getSimpleName() + " bidding result " + isWin + " " + ecpm);
    }

    @Override
    public Map<String, String> loadBidding(Activity activity, WindMillAdRequest request, ADStrategy strategy) {
        return null;
    }

    @Override
    public boolean isInit() {
        return true;
    }

    @Override
    public int getAdapterVersion() {
        return 1;
    }

    @Override
    public long getAdapterReadyTime() {
        return readyTime;
    }

    @Override
    public String getChannelSdkVersion() {
        return "1.0";
    }
}
