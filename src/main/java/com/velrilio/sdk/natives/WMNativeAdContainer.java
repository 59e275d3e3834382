/*
 * Adds no behaviour to FrameLayout. Only the constructor taking a Context is declared.
 */
package com.velrilio.sdk.natives;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 原生广告的容器
 */
public class WMNativeAdContainer extends FrameLayout {

    public WMNativeAdContainer(Context context) {
        super(context);
    }
}
