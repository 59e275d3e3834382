/*
 * App-supplied native ad renderer: createView builds a view for an ad pattern type, and
 * renderAdView fills that view with one ad's data.
 */
package com.velrilio.sdk.natives;

import android.content.Context;
import android.view.View;

/**
 * app 提供的原生广告渲染
 */
public interface WMNativeAdRender {

    View createView(Context context, int adPatternType);

    void renderAdView(View view, WMNativeAdData adData);
}
