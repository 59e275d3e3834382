package com.velrilio.sdk.silent;

import android.app.Activity;
import android.view.ViewGroup;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.stub.StubAdapter;

/**
 * A network that takes every load and never answers, found by AdapterRegistry for strategies named "Silent".
 */
public class SilentRewardVideoAdapter extends StubAdapter {

    /**
     * A static count shared by all instances and never reset here. It lets a test see that a load
     * reached this network.
     */
    public static volatile int loads;

    /**
     * Only counts; no load result of any kind is ever reported.
     */
    @Override
    public void loadAd(Activity activity, ViewGroup container, WindMillAdRequest request, ADStrategy strategy, boolean isBidding) {
        loads++;
    }

    @Override
    public boolean isReady(ADStrategy strategy) {
        // Always false, so this network's ad is never counted as ready.
        return false;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup container, ADStrategy strategy) {
    }

    @Override
    public void destroy() {
    }
}
