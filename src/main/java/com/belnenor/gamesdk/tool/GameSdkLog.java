/*
 * Wraps Android logging in one shared instance. Verbose and error messages go to the caller's tag.
 * showLog logs at info level under GameSdk and shows a short Toast when a Context is given.
 */
package com.belnenor.gamesdk.tool;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class GameSdkLog {

    private static final String TAG = "GameSdk";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final GameSdkLog instance = new GameSdkLog();

    public static GameSdkLog getInstance() {
        return instance;
    }

    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * 记录日志，并以 Toast 提示
     */
    public void showLog(String msg, Context context) {
        Log.i(TAG, msg);
        if (context != null) {
            // Toast.makeText needs a thread with a Looper, usually the main thread.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
