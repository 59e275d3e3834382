// Stand-in for the Sigmob ad SDK (com.sigmob.windad): one native image ad. Binding it reports the exposure and turns
// clicks on the clickable views into clicks. Its image is a plain blue 16:9 block and its ad logo a plain orange tag.
package com.sigmob.windad.natives;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.czhj.sdk.common.utils.Dips;
import com.sigmob.windad.WindAdError;

import java.util.List;

public class WindNativeAdData {

    public interface NativeADMediaListener {

        void onVideoLoad();

        void onVideoError(WindAdError error);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();
    }

    public interface DislikeInteractionCallback {

        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    private static final String TAG = "WindAds";
    private static final int PATTERN_SINGLE_IMAGE = 2;
    private static final int IMAGE_COLOR = 0xFF3F6FB5;
    private static final int LOGO_COLOR = 0xFFE8762C;

    private final String title;
    private final String desc;
    private final Handler handler = new Handler(Looper.getMainLooper());

    WindNativeAdData(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public void bindViewForInteraction(View clickView, List<View> creativeViewList, List<View> clickableViews, View closeBtnView, final NativeADEventListener listener) {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                view.setOnClickListener(v -> listener.onAdClicked());
            }
        }
        handler.post(listener::onAdExposed);
    }

    public void bindImageViews(List<ImageView> imageViews, int logoLayoutIndex) {
        for (ImageView imageView : imageViews) {
            imageView.setContentDescription(title);
            GradientDrawable image = new GradientDrawable();
            image.setColor(IMAGE_COLOR);
            image.setSize(Dips.dipsToIntPixels(320, imageView.getContext()), Dips.dipsToIntPixels(180, imageView.getContext()));
            imageView.setImageDrawable(image);
        }
    }

    public void bindMediaView(ViewGroup view, NativeADMediaListener listener) {
        listener.onVideoError(new WindAdError(600200, title + " is an image ad, it has no video"));
    }

    public void startVideo() {
        Log.i(TAG, title + " has no video to start");
    }

    public void pauseVideo() {
        Log.i(TAG, title + " has no video to pause");
    }

    public void resumeVideo() {
        Log.i(TAG, title + " has no video to resume");
    }

    public void stopVideo() {
        Log.i(TAG, title + " has no video to stop");
    }

    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        Log.i(TAG, title + " dislike callback set");
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCTAText() {
        return "查看详情";
    }

    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(48, 24, Bitmap.Config.ARGB_8888);
        logo.eraseColor(LOGO_COLOR);
        return logo;
    }

    public String getIconUrl() {
        return "";
    }

    public int getAdPatternType() {
        return PATTERN_SINGLE_IMAGE;
    }

    public void destroy() {
        Log.i(TAG, title + " destroyed");
    }
}
