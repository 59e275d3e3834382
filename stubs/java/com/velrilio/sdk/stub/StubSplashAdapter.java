// Stand-in for a second ad network's splash adapter (Sigmob has none here), found by AdapterRegistry for strategies
// named "Stub". Showing puts a plain view into the container it is given and reports the start; a click on the view
// reports a click, and the splash closes after a few seconds.
package com.velrilio.sdk.stub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.base.WMAdAdapter;
import com.velrilio.sdk.base.WMAdBaseConnector;
import com.velrilio.sdk.base.WMAdConnector;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;

import java.util.Map;

public class StubSplashAdapter extends WMAdAdapter {

    public static final long SHOW_TIME = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WMAdConnector connector;
    private long readyTime;

    @Override
    public void initWithAdConnector(WMAdBaseConnector connector) {
        this.connector = (WMAdConnector) connector;
    }

    @Override
    public void initializeSdk(Context context, ADStrategy strategy) {
        WMLogUtil.i("StubSplashAdapter init " + strategy.getPlacement_id());
    }

    @Override
    public void notifyBiddingResult(boolean isWin, ADStrategy strategy, int ecpm) {
        WMLogUtil.i("StubSplashAdapter bidding result " + isWin + " " + ecpm);
    }

    @Override
    public Map<String, String> loadBidding(Activity activity, WindMillAdRequest request, ADStrategy strategy) {
        return null;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container, WindMillAdRequest request, final ADStrategy strategy, boolean isBidding) {
        handler.post(() -> {
            readyTime = System.currentTimeMillis();
            connector.adapterDidLoadAdSuccessAd(this, strategy);
        });
    }

    @Override
    public boolean isReady(ADStrategy strategy) {
        return readyTime > 0;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup container, final ADStrategy strategy) {
        readyTime = 0;
        TextView splashView = new TextView(activity);
        splashView.setText("splash " + strategy.getPlacement_id());
        splashView.setOnClickListener(v -> connector.adapterDidAdClick(this, strategy));
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        connector.adapterDidStartPlayingAd(this, strategy);
        handler.postDelayed(() -> connector.adapterDidCloseAd(this, strategy), SHOW_TIME);
    }

    @Override
    public void destroy() {
        readyTime = 0;
        handler.removeCallbacksAndMessages(null);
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
