/*
 * Builds an error point whose category is the event name and whose fields carry the error code and
 * message; the caller still has to call commit() to log it.
 */
package com.velrilio.sdk.point;

/**
 * 错误打点
 */
public class PointEntityWMError extends PointEntityWind {

    public static PointEntityWMError WindError(String event, int errorCode, String errorMessage) {
        PointEntityWMError point = new PointEntityWMError();
        point.setCategory(event);
        point.put("error_code", errorCode);
        point.put("error_message", errorMessage);
        return point;
    }
}
