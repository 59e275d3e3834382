/*
 * Describes one ad source as read from a JSON object. It also carries the runtime state of a load:
 * the load id, the play index, whether it has loaded, when it became ready, any bidding response
 * and extra options. JSON fields are read with opt calls, so a missing number becomes 0 and the
 * object never throws on missing keys. isExpired compares the ready time with expired_time, so
 * call setReady when a load completes.
 */
package com.velrilio.sdk.models;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个广告源策略，字段与策略服务下发的一致
 */
public class ADStrategy {

    /**
     * Supplied by the caller instead of the JSON, so one JSON entry can be read for a given type.
     */
    private final int adType;
    private String name;
    private int channel_id;
    private String placement_id;
    private int hb;
    private int bid_type;
    private int bid_floor;
    private int ecpm;
    private int channel_timeout;
    private long expired_time;
    private int fre_limit;
    private String app_id;
    private String app_key;

    /**
     * The fields from here down are not in the JSON. They change while the ad is loaded and shown.
     */
    private String sig_load_id;
    private int playIndex;
    private boolean loaded;
    private long readyTime;
    private HBResponse hbResponse;
    /**
     * Starts empty. addOptions merges into it.
     */
    private Map<String, Object> options = new HashMap<>();
    /**
     * A separate string map that stays null until setOption is called.
     */
    private Map<String, String> option;

    public ADStrategy(JSONObject json, int adType) {
        this.adType = adType;
        name = json.optString("name");
        channel_id = json.optInt("channel_id");
        placement_id = json.optString("placement_id");
        hb = json.optInt("hb");
        bid_type = json.optInt("bid_type");
        bid_floor = json.optInt("bid_floor");
        ecpm = json.optInt("ecpm");
        channel_timeout = json.optInt("channel_timeout");
        expired_time = json.optLong("expired_time");
        fre_limit = json.optInt("fre_limit");
        app_id = json.optString("app_id");
        app_key = json.optString("app_key");
    }

    public String getADStrategyID() {
        // Joins the channel and the network placement with an underscore. For example, channel 9
        // and placement p1 give 9_p1.
        return channel_id + "_" + placement_id;
    }

    public void setReady(long readyTime) {
        this.readyTime = readyTime;
    }

    public void resetReady() {
        readyTime = 0;
    }

    /**
     * An expired_time of 0 or less never expires. Otherwise both values are milliseconds: with
     * readyTime one second ago and expired_time 500, 1000 > 500 means expired. A readyTime of 0,
     * before setReady or after resetReady, counts as expired whenever expired_time is positive.
     */
    public boolean isExpired() {
        return expired_time > 0 && System.currentTimeMillis() - readyTime > expired_time;
    }

    public void addOptions(Map<String, Object> options) {
        if (options != null) {
            // Later keys overwrite earlier ones, and a null map is ignored.
            this.options.putAll(options);
        }
    }

    public int getAdType() {
        return adType;
    }

    public String getName() {
        return name;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public String getPlacement_id() {
        return placement_id;
    }

    public int getHb() {
        return hb;
    }

    public int getBid_type() {
        return bid_type;
    }

    public int getBid_floor() {
        return bid_floor;
    }

    public int getEcpm() {
        return ecpm;
    }

    /**
     * Lets the eCPM be replaced at runtime. An AdInfo already built keeps the old value.
     */
    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    public int getChannel_timeout() {
        return channel_timeout;
    }

    public long getExpired_time() {
        return expired_time;
    }

    public int getFre_limit() {
        return fre_limit;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getApp_key() {
        return app_key;
    }

    public String getSig_load_id() {
        return sig_load_id;
    }

    public void setSig_load_id(String sig_load_id) {
        this.sig_load_id = sig_load_id;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public HBResponse getHbResponse() {
        return hbResponse;
    }

    public void setHbResponse(HBResponse hbResponse) {
        this.hbResponse = hbResponse;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public Map<String, String> getOption() {
        return option;
    }

    public void setOption(Map<String, String> option) {
        this.option = option;
    }

    /**
     * Keeps a bidding response as four strings. Only the raw response text has a getter.
     */
    public static class HBResponse {

        private final String ecpm;
        private final String currency;
        private final String request_id;
        private final String response_str;

        public HBResponse(String ecpm, String currency, String request_id, String response_str) {
            this.ecpm = ecpm;
            this.currency = currency;
            this.request_id = request_id;
            this.response_str = response_str;
        }

        public String getResponse_str() {
            return response_str;
        }
    }
}
