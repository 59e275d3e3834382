/*
 * Defines one native ad as the app sees it. The app either connects the ad to a
 * WMNativeAdContainer with a renderer, or binds its own views for clicks, images and media. It
 * reads the creative's text, logo, icon and pattern, controls video playback, and registers
 * listeners for exposure, clicks, errors, video state and dislike choices. destroy ends its use.
 */
package com.velrilio.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.List;

/**
 * 一条原生广告，app 用它渲染和绑定交互
 */
public interface WMNativeAdData {

    /**
     * Hands the container and the renderer to the ad so it can build its views.
     */
    void connectAdToView(Activity activity, WMNativeAdContainer view, WMNativeAdRender nativeAdRender);

    void render();

    void setInteractionListener(NativeAdInteractionListener listener);

    void setDownloadListener(AppDownloadListener listener);

    /**
     * Takes the clickable views, the creative views and an optional close button in separate
     * arguments so that each can be wired differently.
     */
    void bindViewForInteraction(Context context, View clickView, List<View> creativeViewList, List<View> clickableViews, View closeBtnView);

    /**
     * logoLayoutIndex chooses where the network logo is placed among the bound images.
     */
    void bindImageViews(Context context, List<ImageView> imageViewList, int logoLayoutIndex);

    void setMediaListener(NativeADMediaListener listener);

    void bindMediaView(Context context, ViewGroup view);

    String getCTAText();

    View getAdChoice();

    /**
     * The view produced for an express ad, one whose layout the network builds itself. isExpressAd
     * tells which kind this is.
     */
    View getExpressAdView();

    String getTitle();

    String getDesc();

    Bitmap getAdLogo();

    String getIconUrl();

    int getAdPatternType();

    boolean isExpressAd();

    int getInteractionType();

    void destroy();

    /**
     * These four methods control playback of a video ad. Their results are reported to
     * NativeADMediaListener.
     */
    void startVideo();

    void pauseVideo();

    void resumeVideo();

    void stopVideo();

    int getNetworkId();

    void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback dislikeCallback);

    /**
     * Reports exposure, clicks and errors, each with the ad's AdInfo.
     */
    interface NativeAdInteractionListener {

        void onADExposed(AdInfo adInfo);

        void onADClicked(AdInfo adInfo);

        void onADError(AdInfo adInfo, WindMillError error);
    }

    /**
     * Declares no methods, so an implementation receives no calls.
     */
    interface AppDownloadListener {
    }

    interface NativeADMediaListener {

        void onVideoLoad();

        void onVideoError(WindMillError error);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();
    }

    interface DislikeInteractionCallback {

        void onShow();

        /**
         * Receives the position and the text of the chosen dislike reason, plus an enforce flag.
         */
        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
