// Stand-in for a second ad network's banner adapter (Sigmob has none here), found by AdapterRegistry for strategies
// named "Stub". The banner is a plain view titled from the network placement; a click on it reports a click.
// Impressions are left to AdController, as for channel 6.
package com.velrilio.sdk.stub;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;

public class StubBannerAdapter extends StubAdapter {

    private TextView bannerView;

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
}
