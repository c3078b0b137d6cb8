/*
 * Builds the JSON body of a cloud config request from client paths, an optional local config, a
 * uuid and a ticket.
 */
package com.tencent.gathererga.core;

import java.util.Map;

import util.ErrorLog;
import util.JsonHelper;

import org.json.JSONObject;

public class GathererCloudReq {

    /**
     * Fixed at construction, so the request carries the creation time, not the time toJson runs.
     */
    private long timestamp = System.currentTimeMillis();
    private Map<String, String> client_paths;
    private GathererCloudConfigItem local_config;
    private String uuid;
    private String ticket;

    public GathererCloudReq(Map<String, String> client_paths, GathererCloudConfigItem local_config, String ticket) {
        this.client_paths = client_paths;
        this.local_config = local_config;
        this.ticket = ticket;
    }

    public JSONObject toJson() {
        JSONObject postData = new JSONObject();
        // putOpt drops null values, so a null uuid or ticket omits its key; exceptions are logged
        // and the partly filled object is returned.
        try {
            postData.putOpt("timestamp", timestamp);
            postData.putOpt("client_paths", JsonHelper.mapToJson(client_paths));
            if (local_config != null) {
                postData.putOpt("local_config", local_config.toJson());
            }
            postData.putOpt("uuid", uuid);
            postData.putOpt("ticket", ticket);
        } catch (Exception e) {
            ErrorLog.log(e.getMessage());
        }
        return postData;
    }

}
