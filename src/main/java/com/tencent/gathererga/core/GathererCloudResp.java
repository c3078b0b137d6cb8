/*
 * Parses a cloud config response string into a result code, a record timestamp and an optional
 * config item, keeping default values when parsing fails.
 */
package com.tencent.gathererga.core;

import java.io.Serializable;

import util.ErrorLog;

import org.json.JSONObject;

public class GathererCloudResp implements Serializable {

    private int ret;
    private long record_timestamp;
    private GathererCloudConfigItem config_item;

    public int getRet() {
        return ret;
    }

    public GathererCloudConfigItem getConfig_item() {
        return config_item;
    }

    public long getRecord_timestamp() {
        return record_timestamp;
    }

    public GathererCloudResp(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            this.ret = jsonObject.optInt("ret");
            JSONObject optJsonObject = jsonObject.optJSONObject("config_item");
            // optJSONObject yields null for a missing or non-object config_item, and
            // JSONObject.NULL equals null, so config_item then stays null.
            if (!JSONObject.NULL.equals(optJsonObject)) {
                config_item = new GathererCloudConfigItem(optJsonObject.toString());
            }
            this.record_timestamp = jsonObject.optLong("record_timestamp");
        } catch (Exception e) {
            ErrorLog.log(e.getMessage());
        }
    }

}
