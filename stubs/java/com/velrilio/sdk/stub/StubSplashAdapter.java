// Stand-in for a second ad network's splash adapter (Sigmob has none here), found by AdapterRegistry for strategies
// named "Stub". Showing puts a plain view into the container it is given and reports the start; a click on the view
// reports a click, and the splash closes after a few seconds.
package com.velrilio.sdk.stub;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.models.ADStrategy;

public class StubSplashAdapter extends StubAdapter {

    public static final long SHOW_TIME = 5000;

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
}
