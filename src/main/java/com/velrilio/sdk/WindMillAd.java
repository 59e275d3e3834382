/*
 * Keeps the process-wide SDK state: the app id, an init flag and a weak reference to the
 * foreground Activity. startWithAppId validates its input, stores the app id, and registers
 * Activity lifecycle callbacks once. Those callbacks keep the current Activity updated and forward
 * each event to AdLifecycleManager. getActivity returns null once that Activity is destroyed or
 * garbage-collected.
 */
package com.velrilio.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.czhj.sdk.common.utils.AdLifecycleManager;
import com.velrilio.sdk.base.WMLogUtil;

import java.lang.ref.WeakReference;

public class WindMillAd {

    private static WindMillAd sharedAds;

    private String appId;
    private boolean init;
    /**
     * A weak reference so the SDK does not keep a finished Activity alive.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized WindMillAd sharedAds() {
        if (sharedAds == null) {
            sharedAds = new WindMillAd();
        }
        return sharedAds;
    }

    public boolean startWithAppId(Context context, String appId) {
        WMLogUtil.i(WMLogUtil.TAG, "startWithAppId " + appId);
        // Returns false without changing any state when the context or app id is missing or empty.
        if (context == null || appId == null || appId.isEmpty()) {
            return false;
        }
        this.appId = appId;
        // A non-Activity context leaves the current Activity unchanged until the lifecycle
        // callbacks report one.
        if (context instanceof Activity) {
            currentActivity = new WeakReference<>((Activity) context);
        }
        // Callbacks are registered only on the first successful call. Later calls only update the
        // app id and the current Activity.
        if (!init) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Both creation and resume mark the Activity as current, so the most recently
                    // shown screen wins.
                    currentActivity = new WeakReference<>(activity);
                    AdLifecycleManager.getInstance().onCreate(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    AdLifecycleManager.getInstance().onStart(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = new WeakReference<>(activity);
                    AdLifecycleManager.getInstance().onResume(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    AdLifecycleManager.getInstance().onPause(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    AdLifecycleManager.getInstance().onStop(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Clears only when the destroyed Activity is the current one. Destroying a
                    // background Activity keeps the foreground reference.
                    if (currentActivity.get() == activity) {
                        currentActivity.clear();
                    }
                    AdLifecycleManager.getInstance().onDestroy(activity);
                }
            });
        }
        init = true;
        return true;
    }

    public boolean isInit() {
        return init;
    }

    public Activity getActivity() {
        return currentActivity.get();
    }

    public String getAppId() {
        return appId;
    }
}
