// Stand-in for the CSJ mediation SDK (com.bytedance.msdk): its logger, over android.util.Log.
package com.bytedance.msdk.adapter.util;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
