// Stand-in for the Sigmob common library (com.czhj.sdk): hands the activity lifecycle it is fed to its listeners.
package com.czhj.sdk.common.utils;

import android.app.Activity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdLifecycleManager {

    public interface LifecycleListener {

        default void onCreate(Activity activity) {
        }

        default void onStart(Activity activity) {
        }

        default void onResume(Activity activity) {
        }

        default void onPause(Activity activity) {
        }

        default void onStop(Activity activity) {
        }

        default void onDestroy(Activity activity) {
        }
    }

    private static final AdLifecycleManager instance = new AdLifecycleManager();
    private final Set<LifecycleListener> listeners = new CopyOnWriteArraySet<>();

    public static AdLifecycleManager getInstance() {
        return instance;
    }

    public void addLifecycleListener(LifecycleListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    public void onCreate(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onDestroy(activity);
        }
    }
}
