/*
 * Builds one tracking point per event, fills it from the request and the strategy, and lets the
 * caller add fields before committing it. report makes a plain point with the event as its
 * category. reportError takes the point from PointEntityWMError.WindError, which must return a
 * PointEntityWind to be passed to commit.
 */
package com.velrilio.sdk.helper;

import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.models.ADStrategy;
import com.velrilio.sdk.point.PointEntityWMError;
import com.velrilio.sdk.point.PointEntityWind;

/**
 * 为一个事件建打点，填入请求和策略的信息，交给回调补充后提交
 */
public class AdEventReporter {

    /**
     * The point arrives typed as Object, so the callback has to cast it to set its own fields.
     */
    public interface ReportCallback {
        void onBuildPoint(Object point);
    }

    public static void report(String event, WindMillAdRequest request, ADStrategy strategy, ReportCallback callback) {
        PointEntityWind point = new PointEntityWind();
        point.setCategory(event);
        commit(point, request, strategy, callback);
    }

    public static void reportError(String event, WindMillAdRequest request, ADStrategy strategy, int errorCode, String errorMessage, ReportCallback callback) {
        commit(PointEntityWMError.WindError(event, errorCode, errorMessage), request, strategy, callback);
    }

    private static void commit(PointEntityWind point, WindMillAdRequest request, ADStrategy strategy, ReportCallback callback) {
        if (request != null) {
            // The ad type is stored as text, so ad type 1 becomes "1".
            point.setAdtype(String.valueOf(request.getAdType()));
            point.setPlacement_id(request.getPlacementId());
            point.setLoad_id(request.getLoadId());
        }
        if (strategy != null) {
            point.setChannel_id(String.valueOf(strategy.getChannel_id()));
            point.setAdapter_placement_id(strategy.getPlacement_id());
        }
        // The callback runs after the request and strategy fields are filled, so it can overwrite
        // them. It runs before commit, so its changes are sent.
        if (callback != null) {
            callback.onBuildPoint(point);
        }
        point.commit();
    }
}
