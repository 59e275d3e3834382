/*
 * Adapts one WindNativeAdData to the WMNativeAdData interface. Content getters forward to the
 * wrapped data and fall back to an empty string or null. The bind methods register SDK listeners
 * that pass exposure, click, error and detail-page events to the interaction listener and the
 * connector, and pass video events to the media listener. The listener fields are read when an
 * event fires, not at bind time, so a listener set after binding still receives later events. Each
 * call into the wrapped data is skipped when it is null.
 */
package com.velrilio.sdk.sigmob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.natives.NativeADEventListener;
import com.sigmob.windad.natives.WindNativeAdData;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdAdapter;
import com.velrilio.sdk.base.WMAdNativeConnector;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.helper.AdapterRegistry;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import java.util.List;

public class SigmobNativeAd implements WMNativeAdData {

    /**
     * May be null; every method checks it before calling into it.
     */
    private WindNativeAdData nativeAdData;
    /**
     * Identifies this ad to the connector in exposure, click and detail reports. It stays empty
     * for null data; otherwise it is the data's hashCode as decimal text, so a hashCode of 12345
     * gives "12345".
     */
    private String adId = "";
    private WMAdAdapter adapter;
    private ADStrategy strategy;
    private WMAdNativeConnector connector;
    private NativeAdInteractionListener interactionListener;
    private WMNativeAdData.NativeADMediaListener mediaListener;
    /**
     * Shared by every ad from the same load batch and passed to the interaction listener with each
     * event.
     */
    private AdInfo adInfo;

    public SigmobNativeAd(WindNativeAdData nativeAdData, WMAdAdapter adapter, ADStrategy strategy, WMAdNativeConnector connector, AdInfo adInfo) {
        this.nativeAdData = nativeAdData;
        this.adapter = adapter;
        this.strategy = strategy;
        this.connector = connector;
        this.adInfo = adInfo;

        if (nativeAdData != null) {
            adId = String.valueOf(nativeAdData.hashCode());
        }
    }

    @Override
    public void connectAdToView(Activity activity, WMNativeAdContainer view, WMNativeAdRender nativeAdRender) {
        if (nativeAdRender != null) {

            View container = nativeAdRender.createView(activity, getAdPatternType());
            nativeAdRender.renderAdView(container, this);

            if (view != null) {
                view.removeAllViews();
                view.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Does nothing; views are produced in connectAdToView instead.
     */
    @Override
    public void render() {

    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener listener) {
        // A null listener is ignored, so an earlier listener stays registered instead of being
        // cleared.
        if (listener != null) {
            this.interactionListener = listener;
        }
    }

    /**
     * Download events are not forwarded; the given listener is discarded.
     */
    @Override
    public void setDownloadListener(AppDownloadListener listener) {

    }

    @Override
    public void bindViewForInteraction(Context context, View clickView, List<View> creativeViewList, List<View> clickableViews, View closeBtnView) {
        if (nativeAdData != null) {
            // The Context argument is not used; only the views are passed to the wrapped data.
            nativeAdData.bindViewForInteraction(clickView, creativeViewList, clickableViews, closeBtnView, new NativeADEventListener() {

                @Override
                public void onAdExposed() {
                    if (interactionListener != null) {
                        interactionListener.onADExposed(adInfo);
                    }
                    if (connector != null) {
                        connector.adapterDidStartPlayingAd(adapter, strategy, adId);
                    }
                }

                @Override
                public void onAdClicked() {
                    if (interactionListener != null) {
                        interactionListener.onADClicked(adInfo);
                    }
                    if (connector != null) {
                        connector.adapterDidAdClick(adapter, strategy, adId);
                    }
                }

                @Override
                public void onAdError(WindAdError error) {
                    if (interactionListener != null) {
                        // The public listener receives WindMillError.ERROR_AD_PLAY with its
                        // message set to the SDK message. The connector receives a new adapter
                        // error that carries the SDK's own code and message.
                        WindMillError playError = WindMillError.ERROR_AD_PLAY;
                        playError.setMessage(error.getMessage());
                        interactionListener.onADError(adInfo, playError);
                    }

                    if (connector != null) {
                        WMAdapterError adapterError = new WMAdapterError(error.getErrorCode(), error.getMessage());
                        connector.adapterDidFailToPlayingAd(adapter, strategy, adapterError);
                    }
                }

                @Override
                public void onAdDetailShow() {
                    if (connector != null) {
                        connector.adapterDidShowLangPageAd(adapter, strategy, adId);
                    }
                }

                // Dismissal of the detail page is received but not reported anywhere.
                @Override
                public void onAdDetailDismiss() {
                }
            });
        }
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViewList, int logoLayoutIndex) {
        // An empty image list is skipped, so nothing is bound; the list itself must not be null
        // because its emptiness is tested directly.
        if (nativeAdData != null && !imageViewList.isEmpty()) {
            nativeAdData.bindImageViews(imageViewList, logoLayoutIndex);
        }
    }

    @Override
    public void setMediaListener(WMNativeAdData.NativeADMediaListener listener) {
        // As with the interaction listener, null is ignored and the previous listener is kept.
        if (listener != null) {
            this.mediaListener = listener;
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup view) {
        if (nativeAdData != null) {
            // The forwarding listener passes each video event straight through; only errors are
            // converted.
            nativeAdData.bindMediaView(view, new WindNativeAdData.NativeADMediaListener() {
                @Override
                public void onVideoStart() {
                    if (mediaListener != null) {
                        mediaListener.onVideoStart();
                    }
                }

                @Override
                public void onVideoPause() {
                    if (mediaListener != null) {
                        mediaListener.onVideoPause();
                    }
                }

                @Override
                public void onVideoResume() {
                    if (mediaListener != null) {
                        mediaListener.onVideoResume();
                    }
                }

                @Override
                public void onVideoCompleted() {
                    if (mediaListener != null) {
                        mediaListener.onVideoCompleted();
                    }
                }

                @Override
                public void onVideoError(WindAdError error) {
                    if (mediaListener != null) {
                        WindMillError playError = WindMillError.ERROR_AD_PLAY;
                        // The SDK error's full toString text, not just its message, becomes the
                        // message of ERROR_AD_PLAY.
                        playError.setMessage(error.toString());

                        mediaListener.onVideoError(playError);
                    }
                }

                @Override
                public void onVideoLoad() {
                    if (mediaListener != null) {
                        mediaListener.onVideoLoad();
                    }
                }
            });
        }
    }

    @Override
    public String getCTAText() {
        // Returns "" for null data and also for an empty CTA text; the title, description and icon
        // getters below fall back to "" only for null data and otherwise return whatever the data
        // gives.
        return nativeAdData != null && !TextUtils.isEmpty(nativeAdData.getCTAText()) ? nativeAdData.getCTAText() : "";
    }

    /**
     * Always null: this wrapper supplies no ad-choice view.
     */
    @Override
    public View getAdChoice() {
        return null;
    }

    @Override
    public View getExpressAdView() {
        return null;
    }

    @Override
    public String getTitle() {
        return nativeAdData != null ? nativeAdData.getTitle() : "";
    }

    @Override
    public String getDesc() {
        return nativeAdData != null ? nativeAdData.getDesc() : "";
    }

    /**
     * Unlike the text getters, this falls back to null, not to an empty string.
     */
    @Override
    public Bitmap getAdLogo() {
        return nativeAdData != null ? nativeAdData.getAdLogo() : null;
    }

    @Override
    public String getIconUrl() {
        return nativeAdData != null ? nativeAdData.getIconUrl() : "";
    }

    @Override
    public int getAdPatternType() {
        int type = 0;

        // Sigmob 的素材类型映射为 WindMill 的素材类型，未知类型为 0
        if (nativeAdData != null) {
            // Maps the wrapped type: 1 becomes 4, 2 and 3 stay the same, and any other value gives
            // 0. For example, a wrapped type of 1 returns 4, and connectAdToView passes that 4 to
            // createView.
            switch (nativeAdData.getAdPatternType()) {
                case 1:
                    type = 4;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 3;
                    break;
            }
        }
        return type;
    }

    /**
     * Always false, matching getExpressAdView returning null; views come from a WMNativeAdRender
     * through connectAdToView.
     */
    @Override
    public boolean isExpressAd() {
        return false;
    }

    @Override
    public int getInteractionType() {
        // Always 0, whatever the wrapped data holds.
        return 0;
    }

    /**
     * Forwards release to the wrapped data only; the listeners held by this wrapper are left as
     * they are.
     */
    @Override
    public void destroy() {
        if (nativeAdData != null) {
            nativeAdData.destroy();
        }
    }

    /**
     * These four video controls forward to the wrapped data and do nothing when it is null.
     */
    @Override
    public void startVideo() {
        if (nativeAdData != null) {
            nativeAdData.startVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if (nativeAdData != null) {
            nativeAdData.pauseVideo();
        }
    }

    @Override
    public void resumeVideo() {
        if (nativeAdData != null) {
            nativeAdData.resumeVideo();
        }
    }

    @Override
    public void stopVideo() {
        if (nativeAdData != null) {
            nativeAdData.stopVideo();
        }
    }

    /**
     * Reports the fixed channel id from AdapterRegistry for every ad of this type.
     */
    @Override
    public int getNetworkId() {
        return AdapterRegistry.SIGMOB_CHANNEL_ID;
    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback dislikeCallback) {
        if (nativeAdData != null) {
            nativeAdData.setDislikeInteractionCallback(activity, new WindNativeAdData.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                    if (dislikeCallback != null) {
                        dislikeCallback.onShow();
                    }
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    if (dislikeCallback != null) {
                        dislikeCallback.onSelected(position, value, enforce);
                    }
                }

                @Override
                public void onCancel() {
                    if (dislikeCallback != null) {
                        dislikeCallback.onCancel();
                    }
                }
            });
        }
    }
}
