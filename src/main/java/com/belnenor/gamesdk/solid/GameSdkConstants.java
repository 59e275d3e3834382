/*
 * Holds the interstitial ad-unit id and the ad-log endpoint, and builds a JSON summary of the
 * device. The server base URL starts from a system property and can be replaced at runtime with
 * setServerUrl.
 */
package com.belnenor.gamesdk.solid;

import android.os.Build;

import com.belnenor.gamesdk.tool.GameSdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkConstants {

    public static final String csj_interstitial_full_unit_id = "102436978";

    public static final String AD_LOG_PATH = "/gamesdk/adlog";

    /**
     * Read once, when the class loads. A later setServerUrl overrides it.
     */
    private static String serverUrl = System.getProperty("gamesdk.server.url", "");

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getAdLogUrl() {
        // The path is appended directly, so the base should end without a slash. Otherwise the URL
        // contains a double slash.
        return serverUrl + AD_LOG_PATH;
    }

    public static JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("sdkInt", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            // On a JSON error, the keys added so far stay in the returned object.
            GameSdkLog.getInstance().e("GameSdkConstants", "device info " + e.getMessage());
        }
        return info;
    }
}
