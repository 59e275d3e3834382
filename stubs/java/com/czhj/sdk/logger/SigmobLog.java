// Stand-in for the Sigmob common library (com.czhj.sdk): its logger, over android.util.Log.
package com.czhj.sdk.logger;

import android.util.Log;

public class SigmobLog {

    public static final String TAG = "Sigmob";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
