/*
 * Collects the named fields of one tracking point and, on commit(), logs them as a single JSON
 * line under the WindMillPoint tag. Each setter stores one key through put(), which drops null
 * values. An unset or null field is therefore absent from the JSON rather than written as null. An
 * options map is stored as a nested JSON object.
 */
package com.velrilio.sdk.point;

import com.velrilio.sdk.base.WMLogUtil;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个打点，commit() 时以一行 JSON 写入日志
 */
public class PointEntityWind {

    public static final String TAG = "WindMillPoint";

    /**
     * LinkedHashMap keeps keys in the order they were first set, so the logged JSON lists fields
     * in that order; setting a key again replaces its value but keeps its position.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    /**
     * Subclasses add extra fields through this method; a null value is ignored, which leaves any
     * earlier value for that key in place.
     */
    protected void put(String key, Object value) {
        if (value != null) {
            fields.put(key, value);
        }
    }

    public void setCategory(String category) {
        put("category", category);
    }

    public void setAdtype(String adtype) {
        put("adtype", adtype);
    }

    public void setPlacement_id(String placement_id) {
        put("placement_id", placement_id);
    }

    public void setChannel_id(String channel_id) {
        put("channel_id", channel_id);
    }

    public void setAdapter_placement_id(String adapter_placement_id) {
        put("adapter_placement_id", adapter_placement_id);
    }

    public void setLoad_id(String load_id) {
        put("load_id", load_id);
    }

    public void setEcpm(String ecpm) {
        put("ecpm", ecpm);
    }

    public void setSub_category(String sub_category) {
        put("sub_category", sub_category);
    }

    public void setLoad_model(String load_model) {
        put("load_model", load_model);
    }

    public void setConcurrent_count(String concurrent_count) {
        put("concurrent_count", concurrent_count);
    }

    public void setIs_out_sdk(String is_out_sdk) {
        put("is_out_sdk", is_out_sdk);
    }

    public void setLoad_type(String load_type) {
        put("load_type", load_type);
    }

    public void setOffer_id(String offer_id) {
        put("offer_id", offer_id);
    }

    public void setAd_cnt(String ad_cnt) {
        put("ad_cnt", ad_cnt);
    }

    public void setScene_id(String scene_id) {
        put("scene_id", scene_id);
    }

    public void setScene_desc(String scene_desc) {
        put("scene_desc", scene_desc);
    }

    /**
     * A null map skips the field because put() drops the null; any other map is wrapped as a
     * JSONObject.
     */
    public void setOptions(Map<String, String> options) {
        put("options", options == null ? null : new JSONObject(options));
    }

    public void commit() {
        WMLogUtil.i(TAG, new JSONObject(fields).toString());
    }
}
