/*
 * Process-wide singleton that starts the Sigmob SDK with the app id and key from a strategy and
 * reports its state and versions. After a successful start, later init calls do nothing. A start
 * that returns false leaves init false, so the next call tries again. release only logs and leaves
 * the SDK running.
 */
package com.velrilio.sdk.sigmob;

import android.content.Context;

import com.czhj.sdk.logger.SigmobLog;
import com.sigmob.windad.WindAds;
import com.velrilio.sdk.models.ADStrategy;

/**
 * 用策略下发的 app id 和 app key 初始化 Sigmob SDK
 */
public class SigmobSdkManager {

    private static final int ADAPTER_VERSION = 10400;

    private static SigmobSdkManager instance;

    private boolean init;

    public static synchronized SigmobSdkManager getInstance() {
        if (instance == null) {
            instance = new SigmobSdkManager();
        }
        return instance;
    }

    public void init(Context context, ADStrategy strategy) {
        if (!init) {
            init = WindAds.sharedAds().startWithAppId(context, strategy.getApp_id(), strategy.getApp_key());
            SigmobLog.i("SigmobSdkManager init " + strategy.getApp_id() + ": " + init);
        }
    }

    public boolean isInit() {
        return init;
    }

    public int getAdapterVersion() {
        return ADAPTER_VERSION;
    }

    public String getChannelSdkVersion() {
        return WindAds.getVersion();
    }

    public void release() {
        SigmobLog.i("SigmobSdkManager release, sdk " + getChannelSdkVersion() + " stays started");
    }
}
