// Stand-in for a second ad network's banner adapter (Sigmob has none here), found by AdapterRegistry for strategies
// named "Stub". The banner is a plain view titled from the network placement; a click on it reports a click.
// Impressions are left to AdController, as for channel 6.
package com.velrilio.sdk.stub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.base.WMAdAdapter;
import com.velrilio.sdk.base.WMAdBaseConnector;
import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;

import java.util.Map;

public class StubBannerAdapter extends WMAdAdapter {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WMAdConnector connector;
    private TextView bannerView;
    private long readyTime;

    @Override
    public void initWithAdConnector(WMAdBaseConnector connector) {
        this.connector = (WMAdConnector) connector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy strategy) {
        WMLogUtil.i("StubBannerAdapter init " + strategy.getPlacement_id());
    }

    @Override
    public void notifyBiddingResult(boolean isWin, ADStrategy strategy, int ecpm) {
        WMLogUtil.i("StubBannerAdapter bidding result " + isWin + " " + ecpm);
    }

    @Override
    public Map<String, String> loadBidding(Activity activity, WindMillAdRequest request, ADStrategy strategy) {
        return null;
    }

    @Override
    public void loadAd(final Activity activity, ViewGroup container, WindMillAdRequest request, final ADStrategy strategy, boolean isBidding) {
        handler.post(() -> {
            bannerView = new TextView(activity);
            bannerView.setText("banner " + strategy.getPlacement_id());
            bannerView.setOnClickListener(v -> connector.adapterDidAdClick(this, strategy));
            readyTime = System.currentTimeMillis();
            connector.adapterDidLoadAdSuccessAd(this, strategy);
        });
    }

    @Override
    public boolean isReady(ADStrategy strategy) {
        return bannerView != null;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup container, ADStrategy strategy) {
        WMLogUtil.i("StubBannerAdapter: the app adds the banner view itself");
    }

    @Override
    public void destroy() {
        bannerView = null;
        readyTime = 0;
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
