/*
 * Holds the game's Activity and result listener in static fields so that CSJ ad code can reach
 * them without passing them around.
 */
package com.belnenor.gamesdk.platform.csj;

import android.app.Activity;

/**
 * 游戏传入的 Activity 和结果回调，CSJ 广告都通过它们展示和回报
 */
public class CsjInstance {

    public interface CsjListener {
        void callback(int code, String msg);
    }

    /**
     * Null until init runs. After that it stays referenced until init is called again.
     */
    public static Activity ac;

    public static CsjListener listener;

    public static void init(Activity activity, CsjListener csjListener) {
        // A repeated call replaces both the Activity and the listener.
        ac = activity;
        listener = csjListener;
    }
}
