// Stand-in for the Sigmob common library (com.czhj.sdk): the device metadata holder, only the members the SDK calls.
package com.czhj.sdk.common;

import android.view.View;
import android.view.WindowInsets;

public class ClientMetadata {

    private static final ClientMetadata instance = new ClientMetadata();
    private static String userId;
    private WindowInsets windInsets;

    public static ClientMetadata getInstance() {
        return instance;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public void setWindInsets(WindowInsets insets) {
        windInsets = insets;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }
}
