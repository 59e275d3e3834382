// Stand-in for the Sigmob ad SDK (com.sigmob.windad): its entry point, started with an app id and key.
package com.sigmob.windad;

import android.content.Context;

public class WindAds {

    private static final String VERSION = "4.0.0";
    private static final WindAds sharedAds = new WindAds();
    private boolean init;

    public static WindAds sharedAds() {
        return sharedAds;
    }

    public static String getVersion() {
        return VERSION;
    }

    public boolean startWithAppId(Context context, String appId, String appKey) {
        init = context != null && appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
        return init;
    }

    public boolean isInit() {
        return init;
    }
}
