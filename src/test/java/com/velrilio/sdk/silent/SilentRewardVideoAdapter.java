package com.velrilio.sdk.silent;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.base.WMAdAdapter;
import com.velrilio.sdk.base.WMAdBaseConnector;
import com.velrilio.sdk.models.ADStrategy;

import java.util.Map;

/**
 * A network that takes every load and never answers, found by AdapterRegistry for strategies named "Silent".
 */
public class SilentRewardVideoAdapter extends WMAdAdapter {

    public static volatile int loads;

    @Override
    public void initWithAdConnector(WMAdBaseConnector connector) {
    }

    @Override
    public void initializeSdk(Context context, ADStrategy strategy) {
    }

    @Override
    public void notifyBiddingResult(boolean isWin, ADStrategy strategy, int ecpm) {
    }

    @Override
    public Map<String, String> loadBidding(Activity activity, WindMillAdRequest request, ADStrategy strategy) {
        return null;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container, WindMillAdRequest request, ADStrategy strategy, boolean isBidding) {
        loads++;
    }

    @Override
    public boolean isReady(ADStrategy strategy) {
        return false;
    }

    @Override
    public void presentVideoAd(Activity activity, ViewGroup container, ADStrategy strategy) {
    }

    @Override
    public void destroy() {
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
        return 0;
    }

    @Override
    public String getChannelSdkVersion() {
        return "1";
    }
}
