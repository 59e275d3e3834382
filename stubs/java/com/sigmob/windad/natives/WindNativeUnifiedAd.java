// Stand-in for the Sigmob ad SDK (com.sigmob.windad): loads as many native ads as asked, titled from the placement,
// and answers on the main thread.
package com.sigmob.windad.natives;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindBaseAd;

import java.util.ArrayList;
import java.util.List;

public class WindNativeUnifiedAd extends WindBaseAd {

    public interface WindNativeAdLoadListener {

        void onAdLoad(List<WindNativeAdData> list, String placementId);

        void onAdError(WindAdError error, String placementId);
    }

    private WindNativeAdLoadListener listener;

    public WindNativeUnifiedAd(WindNativeAdRequest request) {
        super(request);
    }

    public void setNativeAdLoadListener(WindNativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(int adCount) {
        load(checkLoad(false, null), adCount);
    }

    public void loadAd(String bidResponse) {
        load(checkLoad(true, bidResponse), 1);
    }

    private void load(final WindAdError error, final int adCount) {
        final String placementId = request.getPlacementId();
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (error != null) {
                listener.onAdError(error, placementId);
                return;
            }
            List<WindNativeAdData> ads = new ArrayList<>();
            // Unlike the real SDK, no network request is made: this stub always hands back exactly
            // adCount made-up ads, and none when adCount is zero or less.
            for (int i = 1; i <= adCount; i++) {
                ads.add(new WindNativeAdData(placementId + " ad " + i, "native ad " + i + " of " + placementId));
            }
            listener.onAdLoad(ads, placementId);
        });
    }
}
