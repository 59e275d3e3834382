/*
 * Turns a strategy's channel name and ad type into the name of its adapter class and checks that
 * the class can be loaded. It returns an empty string when the name is empty, the type has no
 * format or the class is absent.
 */
package com.velrilio.sdk.helper;

import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.models.ADStrategy;

/**
 * 按渠道名和广告类型找到 adapter 类：com.velrilio.sdk.[渠道名小写].[渠道名][类型]Adapter
 */
public class AdapterRegistry {

    public static final int SIGMOB_CHANNEL_ID = 9;
    private static final int SIGMOB_MIN_ADAPTER_VERSION = 10000;

    public static String getAdapterClassName(ADStrategy strategy) {
        String name = strategy.getName();
        String format = getFormat(strategy.getAdType());
        if (name == null || name.isEmpty() || format == null) {
            return "";
        }
        // Example: name "Stub" with adType 7 gives com.velrilio.sdk.stub.StubBannerAdapter.
        String className = "com.velrilio.sdk." + name.toLowerCase() + "." + name + format + "Adapter";
        try {
            Class.forName(className);
            return className;
        } catch (ClassNotFoundException e) {
            WMLogUtil.e("adapter not found: " + className);
            return "";
        }
    }

    private static String getFormat(int adType) {
        switch (adType) {
            case 1:
                return "RewardVideo";
            case 2:
                return "Splash";
            case 5:
                return "Native";
            case 7:
                return "Banner";
            default:
                return null;
        }
    }

    /**
     * Only channel 9 has a nonzero minimum, 10000; every other channel gets 0.
     */
    public static int getMinAdapterVersion(int channelId) {
        return channelId == SIGMOB_CHANNEL_ID ? SIGMOB_MIN_ADAPTER_VERSION : 0;
    }
}
